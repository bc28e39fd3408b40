package com.elrorio.inet.util;

import java.io.File;
import java.io.IOException;

/**
 * A file input stream that starts reading at an offset (an FTP REST, a resumed download); the twin of
 * {@link FileOutputStream}.
 */
public class FileInputStream extends java.io.FileInputStream {

    public FileInputStream(final File file, final long offset) throws IOException {
        super(file);
        // An offset of zero or less reads from the start. If positioning fails, the file is closed
        // before rethrowing.
        if (offset > 0) {
            try {
                getChannel().position(offset);
            } catch (IOException x) {
                close();
                throw x;
            }
        }
    }
}
