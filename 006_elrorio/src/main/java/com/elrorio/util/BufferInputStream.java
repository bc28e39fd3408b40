package com.elrorio.util;

import java.io.InputStream;

/**
 * Reads the bytes of a Buffer from a read index up to its length.
 */
public class BufferInputStream extends InputStream {

    private final Buffer buffer;
    private int index;

    public BufferInputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    /** Moves the read index back to the start. */
    public void reset() {
        index = 0;
    }

    public int read() {
        return index < buffer.getLength() ? buffer.get(index++) & 0xff : -1;
    }

    public int available() {
        return buffer.getLength() - index;
    }
}
