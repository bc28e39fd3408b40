/*
 * Exposes a named class-path resource as a read-only StreamResource. Every getInputStream call
 * asks the class loader afresh for a new stream. readAllowed probes by opening and then closing
 * such a stream, and every attempt to write fails.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClassResource implements StreamResource {

    private final ClassLoader loader;
    private final String resourceName;

    public ClassResource(String resourceName, ClassLoader loader) {
        ArgChecks.checkNotNull(resourceName);
        this.resourceName = resourceName;

        // A null loader falls back to the loader of this object's runtime class.
        this.loader = loader != null ? loader : getClass().getClassLoader();
    }

    public ClassResource(String resourceName) {
        this(resourceName, null);
    }

    /**
     * Fixed at false, matching getOutputStream, which always throws.
     */
    @Override
    public boolean writeAllowed() {
        return false;
    }

    /**
     * Reports true only if a stream can be opened right now; any exception while opening or
     * closing counts as unreadable, and the probe stream is closed at once so nothing stays open.
     */
    @Override
    public boolean readAllowed() {
        try {
            getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // getResourceAsStream signals a missing resource with null, which is turned into an
        // IOException whose message is formatted with the resource name and the loader.
        InputStream input = loader.getResourceAsStream(resourceName);
        if (input == null) {
            throw new IOException(String.format(strings[0], resourceName, loader));
        }
        return input;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException(strings[2]);
    }

    @Override
    public String toString() {
        return strings[1] + resourceName + '\'' + "";
    }

    private static final String[] strings = new String[3];

    // Unmasks the class's message strings.
    static {
        String[] cur = strings;
        int idx = 0;
        String enc = "";
        int state = -1;
        decode:
        for (; ; ) {
            int prev = state;
            char[] chars = enc.toCharArray();
            int len = chars.length;
            for (int k = 0; len > k; k++) {
                char ch = chars[k];
                int key;
                switch (k % 5) {
                    case 0:
                        key = 7; break;
                    case 1:
                        key = 64; break;
                    case 2:
                        key = 98; break;
                    case 3:
                        key = 59; break;
                    default:
                        key = 8; break;
                }
                chars[k] = (char) (ch ^ key);
            }
            String decoded = new String(chars).intern();
            switch (prev) {
                case 0:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 2;
                    enc = "";
                    state = 1;
                    break;
                case 1:
                    cur[idx] = decoded;
                    break decode;
                default:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 1;
                    enc = "";
                    state = 0;
                    break;
            }
        }
    }
}
