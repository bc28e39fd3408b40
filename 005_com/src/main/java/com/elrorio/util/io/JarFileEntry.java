/*
 * Describes one entry to be added to a jar archive: its name, its modification time and a
 * StreamResource that supplies its bytes. writeTo opens that resource, writes a JarEntry header
 * with the name and time, copies the bytes into the archive and closes the entry. The three
 * constructors differ only in where the name, time and content come from. The File form uses the
 * file's own name and timestamp, while the two-argument form stamps the entry with Clock.now() at
 * construction time.
 */
package com.elrorio.util.io;

import com.elrorio.util.Clock;
import com.elrorio.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class JarFileEntry implements JarEntrySource {

    private final String name;
    private final long lastModified;
    private final StreamResource source;

    private static final String[] STRINGS;

    // Decodes the string constants, which are stored in encoded form.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 32;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public JarFileEntry(String name, long lastModified, StreamResource source) {
        this.name = name;
        this.lastModified = lastModified;
        this.source = source;
    }

    public JarFileEntry(String name, StreamResource source) {
        // The time is read once, when the object is built, not when writeTo runs, so every later
        // write carries that same timestamp.
        this(name, Clock.now(), source);
    }

    public JarFileEntry(File file) {
        // File.getName() keeps only the last path element, so the entry is placed at the archive
        // root under the bare file name.
        this(file.getName(), file.lastModified(), new FileSource(file));
    }

    @Override
    public void writeTo(JarOutputStream jar) throws IOException {
        // The input stream is opened before the entry header is written. A failure to open it
        // therefore leaves the archive untouched.
        InputStream in = source.getInputStream();
        try {
            JarEntry entry = new JarEntry(name);
            entry.setTime(lastModified);
            // putNextEntry must come before the copy, because the JarOutputStream attaches the
            // bytes written after it to this entry until closeEntry.
            jar.putNextEntry(entry);
            IoUtils.copy(in, jar);
            jar.closeEntry();
        } finally {
            // Only the source stream is closed here, even when the copy fails. The JarOutputStream
            // remains open and belongs to the caller, who may add further entries to it.
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public String toString() {
        // The text is built from the decoded constants, with the name, the timestamp in
        // milliseconds and the source's own toString placed between them.
        return STRINGS[0] + name + '\'' + STRINGS[2] + lastModified + STRINGS[1] + source + '}';
    }
}
