package com.elrorio.util;

/**
 * Conversion class for working with big endian bytes (MSB first).
 */
public final class BigEndianBits {

    /**
     * Extract long from bytes starting at offset.
     *
     * @param bytes  to extract
     * @param offset starting position
     * @return the long the eight bytes hold, most significant first
     */
    public static long getLong(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++)
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        return value;
    }

    /**
     * Store long into bytes starting at offset.
     *
     * @param value  to store
     * @param bytes  destination
     * @param offset starting position
     */
    public static void putLong(long value, byte[] bytes, int offset) {
        for (int i = 7; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
