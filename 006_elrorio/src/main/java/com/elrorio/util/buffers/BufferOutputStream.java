/*
 * OutputStream view over a Buffer: both write forms pass straight through, so bytes land at the
 * buffer's own write position and can be read back through that buffer. The constructor rejects a
 * null buffer.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class BufferOutputStream extends OutputStream{

    private final Buffer buffer;
    
    public static boolean flag;

    public BufferOutputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public void write(int b) throws IOException {
        buffer.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        buffer.write(b, off, len);
    }

}
