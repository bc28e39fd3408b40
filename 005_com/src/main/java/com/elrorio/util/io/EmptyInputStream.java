/*
 * A stream with no content: every read reports end of stream at once.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

public class EmptyInputStream extends InputStream {
    @Override
    public int read() throws IOException {
        return -1;
    }
}
