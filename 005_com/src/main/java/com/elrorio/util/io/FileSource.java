/*
 * Gives stream access to one file system path. Permission checks ask the file system about that
 * path, and each stream call opens a new stream that the caller must close. The File and String
 * constructors convert their argument to a Path and delegate, so the null check runs in the Path
 * constructor.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@Marker
public class FileSource implements StreamSource {

    protected final Path path;
    private static final String TO_STRING_PREFIX;

    // decodes the text placed before the path in toString()
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (121 ^ mask));
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public FileSource(Path path) {
        ArgChecks.checkNotNull(path);
        this.path = path;
    }

    public FileSource(File file) {
        // A null File throws a NullPointerException here, before the null check runs.
        this(file.toPath());
    }

    public FileSource(String fileName) {
        this(Paths.get(fileName));
    }

    @Override
    public boolean writeAllowed() {
        // Files.isWritable returns false for a path that does not exist yet, even though
        // getOutputStream would create it.
        return Files.isWritable(path);
    }

    @Override
    public boolean readAllowed() {
        return Files.isReadable(path);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return Files.newInputStream(path);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // With no open options, the file is created if it is absent and truncated if it is
        // present.
        return Files.newOutputStream(path);
    }

    public File file() {
        return path.toFile();
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX +
            path +
            '}';
    }

}
