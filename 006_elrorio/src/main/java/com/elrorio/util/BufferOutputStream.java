package com.elrorio.util;

import java.io.OutputStream;

/**
 * Writes into a Buffer at a write index: bytes below the buffer's length are overwritten, bytes past it appended.
 */
public class BufferOutputStream extends OutputStream {

    private final Buffer buffer;
    private int index;

    public BufferOutputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Moves the write index back to the start (the buffer keeps its bytes). */
    public void reset() {
        index = 0;
    }

    public void write(int b) {
        if (index < buffer.getLength()) {
            buffer.getBuffer()[index] = (byte) b;
        } else {
            buffer.append(b);
        }
        index++;
    }
}
