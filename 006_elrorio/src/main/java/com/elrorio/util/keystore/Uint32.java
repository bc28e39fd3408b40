package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * A 32-bit unsigned integer used for data transfer with Java objects.
 * </p>
 */
public final class Uint32 {
    /**
     * <p>
     * The minimum value an unsigned 32-bit integer can represent.
     * </p>
     */
    public final static long MIN_VALUE = 0L;

    /**
     * <p>
     * The maximum value an unsigned 32-bit integer can represent.
     * </p>
     */
    public final static long MAX_VALUE = Integer.MAX_VALUE * 2L + 1;

    /**
     * <p>
     * The number of bytes each transferred unsigned integer requires.
     * </p>
     */
    public final static int LENGTH = 4;

    /**
     * <p>
     * Reads an unsigned integer from a stream.
     * </p>
     *
     * @param in a <code>InputStream</code> to read from.
     * @return an integer.
     * @exception IOException for I/O errors.
     */
    public static long readValue(final InputStream in) throws IOException {
        return (IOTools.read(in) << 24 | IOTools.read(in) << 16 |
            IOTools.read(in) << 8 | IOTools.read(in)) & 0xFFFFFFFFL;
    }

    /**
     * <p>
     * Writes an unsigned integer to a stream.
     * </p>
     *
     * @param v an integer to write.
     * @param out an <code>OutputStream</code> to write to.
     * @exception IOException for I/O errors.
     */
    public static void writeValue(final long v, final OutputStream out)
        throws IOException {
        int i = (int) (v & 0xFFFFFFFFL);
        out.write((i >>> 24) & 0xFF);
        out.write((i >>> 16) & 0xFF);
        out.write((i >>> 8) & 0xFF);
        out.write(i & 0xFF);
    }
}
