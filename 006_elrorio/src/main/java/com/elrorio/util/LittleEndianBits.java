package com.elrorio.util;

/**
 * Conversion class for working with little endian bytes (LSB <-> MSB).
 */
public final class LittleEndianBits {
    

    /**
     * Extract boolean from bytes starting at offset.
     *
     * @param bytes   to extract
     * @param offset starting position
     * @return little endian representation
     */
    public static boolean getBoolean(byte[] bytes, int offset) {
        return (bytes[offset] != 0);
    }

    /**
     * Extract character from bytes.
     *
     * @param bytes   to extract
     * @param offset starting position
     * @return little endian representation
     */
    public static char getChar(byte[] bytes, int offset) {
        return (char)((bytes[offset] & 0xFF)
                | ((bytes[offset + 1] & 0xFF) << 8));
    }

    /**
     * Extract short from bytes.
     *
     * @param bytes   to extract
     * @param offset starting position
     * @return little endian representation
     */
    public static short getShort(byte[] bytes, int offset) {
        return (short)((bytes[offset] & 0xFF)
                | ((bytes[offset + 1] & 0xFF) << 8));
    }

    /**
     * Extract integer from bytes.
     *
     * @param bytes   to extract
     * @param offset starting position
     * @return little endian representation
     */
    public static int getInt(byte[] bytes, int offset) {
        return (int) ((bytes[offset] & 0xffL
            | (bytes[offset + 1] & 0xffL) << 8
            | (bytes[offset + 2] & 0xffL) << 16
            | (bytes[offset + 3] & 0xffL) << 24));
    }

    /**
     * Extract float from bytes.
     *
     * @param bytes   to extract
     * @param offset starting position
     * @return little endian representation
     */
    public static float getFloat(byte[] bytes, int offset) {

        return (float) Float.intBitsToFloat(getInt(bytes, offset));
    }

    /**
     * Extract long from bytes.
     *
     * @param bytes   to extract
     * @param offset starting position
     * @return little endian representation
     */
    public static long getLong(byte[] bytes, int offset) {
        return bytes[offset] & 0xffL
            | (bytes[offset + 1] & 0xffL) << 8
            | (bytes[offset + 2] & 0xffL) << 16
            | (bytes[offset + 3] & 0xffL) << 24
            | (bytes[offset + 4] & 0xffL) << 32
            | (bytes[offset + 5] & 0xffL) << 40
            | (bytes[offset + 6] & 0xffL) << 48
            | (bytes[offset + 7] & 0xffL) << 56;
    }

    /**
     * Extract double from bytes.
     *
     * @param bytes   to extract
     * @param offset starting position
     * @return little endian representation
     */
    public static double getDouble(byte[] bytes, int offset) {

        return (double) Double.longBitsToDouble(getLong(bytes, offset));
    }

    /**
     * Converts boolean into bytes starting at offset.
     *
     * @param value to convert
     * @param bytes   target for input
     * @param offset starting position
     */
    public static void putBoolean(boolean value, byte[] bytes, int offset) {
        bytes[offset] = (byte)(value ? 1 : 0);
    }

    /**
     * Converts character
     *
     * @param value to convert
     * @param bytes   target for input
     * @param offset starting position
     */
    public static void putChar(char value, byte[] bytes, int offset) {
        bytes[offset] = (byte)value;
        bytes[offset + 1] = (byte)(value >>> 8);
    }

    /**
     * Converts short into bytes starting at offset.
     *
     * @param value to convert
     * @param bytes   target for input
     * @param offset starting position
     */
    public static void putShort(short value, byte[] bytes, int offset) {
        bytes[offset] = (byte)value;
        bytes[offset + 1] = (byte)(value >>> 8);
    }

    /**
     * Converts integer into byte starting at offset.
     *
     * @param value to convert
     * @param bytes   target for input
     * @param offset starting position
     */
    public static void putInt(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte)value;
        bytes[offset + 1] = (byte)(value >>> 8);
        bytes[offset + 2] = (byte)(value >>> 16);
        bytes[offset + 3] = (byte)(value >>> 24);
    }

    /**
     * Converts float into bytes starting at offset.
     *
     * @param value to convert
     * @param bytes   target for input
     * @param offset starting position
     */
    public static void putFloat(byte[] bytes, int offset, float value) {
        putInt(Float.floatToIntBits(value), bytes, offset);
    }

    /**
     * Converts long into bytes starting at offset.
     *
     * @param value to convert
     * @param bytes   target for input
     * @param offset starting position
     */
    public static void putLong(long value, byte[] bytes, int offset) {
        bytes[offset] = (byte)value;
        bytes[offset + 1] = (byte)(value >>> 8);
        bytes[offset + 2] = (byte)(value >>> 16);
        bytes[offset + 3] = (byte)(value >>> 24);
        bytes[offset + 4] = (byte)(value >>> 32);
        bytes[offset + 5] = (byte)(value >>> 40);
        bytes[offset + 6] = (byte)(value >>> 48);
        bytes[offset + 7] = (byte)(value >>> 56);
    }

    /**
     * Converts double int bytes.
     *
     * @param value to convert
     * @param bytes   target for input
     * @param offset starting position
     */
    public static void putDouble(double value, byte[] bytes, int offset) {
        putLong(Double.doubleToLongBits(value), bytes, offset);
    }

    private LittleEndianBits() {
    }
}
