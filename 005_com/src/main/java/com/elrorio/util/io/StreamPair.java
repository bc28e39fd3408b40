/*
 * Wraps an already open input stream and output stream as a StreamResource. Either may be null,
 * which makes that direction unavailable: the matching ...Allowed method returns false and the
 * getter throws an IOException. The getters hand out the same stream objects on every call. A
 * caller that closes one after use therefore leaves it closed for any later caller.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamPair implements StreamResource {

    private final InputStream input;
    private final OutputStream output;

    /**
     * Neither stream is checked, so a pair can be built for one direction only.
     */
    public StreamPair(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public boolean writeAllowed() {
        return output != null;
    }

    @Override
    public boolean readAllowed() {
        return input != null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (input == null) {
            // Both getters throw with the same message, so the exception text alone does not tell
            // which direction was missing.
            throw new IOException(strings[0]);
        }
        return input;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (output == null) {
            throw new IOException(strings[0]);
        }
        return output;
    }

    @Override
    public String toString() {
        return strings[2] + input + strings[1] + output + '}';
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
                        key = 60; break;
                    case 1:
                        key = 30; break;
                    case 2:
                        key = 105; break;
                    case 3:
                        key = 73; break;
                    default:
                        key = 21; break;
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
