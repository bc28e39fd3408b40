/*
 * Adapts a StreamConnection to java.io.OutputStream by forwarding writes and flushes to it.
 */
package com.elrorio.util.connection;

import java.io.IOException;
import java.io.OutputStream;

public class ConnectionOutputStream extends OutputStream {

    private final StreamConnection sink;

    public ConnectionOutputStream(StreamConnection sink) {
        this.sink = sink;
    }

    public void write(int b) throws IOException {
        // The cast to byte keeps only the low eight bits of b, which is what
        // OutputStream.write(int) requires; for example, 0x1FF is sent as 0xFF.
        sink.write((byte)b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        sink.write(b, off, len);
    }

    public void flush() throws IOException {
        sink.flush();
    }

}
