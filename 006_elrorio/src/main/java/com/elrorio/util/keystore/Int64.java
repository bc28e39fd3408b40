/*
 * Stores a long as exactly 8 bytes in big-endian order through BigEndianBits; for example, 1 is
 * written as seven zero bytes followed by 0x01. Reading consumes the same 8 bytes.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Int64 {
    public static long readValue(final InputStream inputStream) throws IOException {
        final byte[] value = new byte[8];
        IOTools.read(value, inputStream);
        return BigEndianBits.getLong(value, 0);
    }

    public static void writeValue(final long n, final OutputStream outputStream) throws IOException {
        final byte[] value = new byte[8];
        BigEndianBits.putLong(n, value, 0);
        outputStream.write(value);
    }

    public static final long MIN_VALUE = Long.MIN_VALUE;
    public static final long MAX_VALUE = Long.MAX_VALUE;
    /**
     * Matches the 8-byte buffers used by readValue and writeValue.
     */
    public static final int LENGTH = 8;
}
