package com.elrorio.util.io;

import java.io.ByteArrayInputStream;

/**
 * An input stream over a slice of a byte array; the slice can be replaced to reuse the stream.
 */
public class ByteSliceInputStream extends ByteArrayInputStream {

    /**
     * Shared by every stream from empty(); setBuffer swaps in another array and never writes to
     * this one.
     */
    private static final byte[] EMPTY = new byte[0];

    public static ByteSliceInputStream empty() {
        return new ByteSliceInputStream(EMPTY);
    }

    public ByteSliceInputStream(byte[] data) {
        super(data);
    }

    public ByteSliceInputStream(byte[] data, int offset, int length) {
        super(data, offset, length);
    }

    /** Makes the stream read {@code length} bytes of {@code data} from {@code offset}. */
    public synchronized void setBuffer(byte[] data, int offset, int length) {
        this.buf = data;
        this.pos = offset;
        // Clamped to the array's end; e.g. offset 4 and length 10 on 8 bytes reads 4 bytes.
        this.count = Math.min(offset + length, data.length);
        // reset() returns to the slice start, not to a mark from the previous buffer.
        this.mark = offset;
    }
}
