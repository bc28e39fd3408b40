/*
 * InputStream view over a Buffer: both read forms go straight to the buffer, so the stream
 * consumes from the same read position as any other user of that buffer. The constructor rejects a
 * null buffer.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

public class BufferInputStream extends InputStream {
    
    private final Buffer buffer;

    public BufferInputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int read() throws IOException {
        return buffer.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return buffer.read(b, off, len);
    }

    public int available() throws IOException {
        return (int) buffer.available();
    }
}
