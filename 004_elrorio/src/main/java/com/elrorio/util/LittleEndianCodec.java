/*
 * Reads and writes Java primitives in byte arrays in little-endian order, least significant byte
 * at the given offset. Float and double go through their integer bit patterns, so they reuse the
 * int and long paths; each put method writes into the caller's array and returns that same array.
 */
package com.elrorio.util;

public class LittleEndianCodec implements Codec {
    public static Codec instance = new LittleEndianCodec();

    public boolean getBoolean(
            byte[] ba, int offset) {
        // Any nonzero byte reads as true, while putBoolean writes only 1 or 0.
        return ba[offset] != (byte) 0;
    }

    public char getChar(byte[] ba, int offset) {

        // Masking with 0xff stops a negative byte from sign-extending over the higher bits; {0x34,
        // 0x12} gives 0x1234.
        return (char) ((0xff & ba[offset]) |
                (0xff & ba[offset + 1]) << 8);
    }

    public short getShort(byte[] ba, int offset) {
        // The cast to short keeps the sign: {0xFF, 0xFF} gives -1, where getChar gives 65535.
        return ((short) ((0xff & ba[offset]) |
                (0xff & ba[offset + 1]) << 8));
    }

    /**
     * Nothing checks bounds: offset through offset + 3 must lie inside the array, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public int getInt(byte[] ba, int offset) {
        return (0xff & ba[offset]) |
                (0xff & ba[offset + 1]) << 8 |
                (0xff & ba[offset + 2]) << 16 |
                (0xff & ba[offset + 3]) << 24;
    }

    public long getLong(byte[] ba, int offset) {
        // The long mask 0xffL widens each byte before shifting, because an int shift by 32 or more
        // wraps around and would lose the upper four bytes.
        return (0xffL & ba[offset]) |
                (0xffL & ba[offset + 1]) << 8 |
                (0xffL & ba[offset + 2]) << 16 |
                (0xffL & ba[offset + 3]) << 24 |
                (0xffL & ba[offset + 4]) << 32 |
                (0xffL & ba[offset + 5]) << 40 |
                (0xffL & ba[offset + 6]) << 48 |
                (0xffL & ba[offset + 7]) << 56;
    }

    public float getFloat(byte[] ba, int offset) {
        return Float.intBitsToFloat(getInt(ba, offset));
    }

    public double getDouble(byte[] ba, int offset) {
        return Double.longBitsToDouble(getLong(ba, offset));
    }

    public byte[] putBoolean(
            boolean b, byte[] ba, int offset) {
        ba[offset] = (byte) (b ? 1 : 0);
        return ba;
    }

    public byte[] putChar(char c, byte[] ba, int offset) {
        ba[offset] =
                (byte) c;
        ba[offset + 1] =
                (byte) (c >>> 8);
        return ba;
    }

    public byte[] putShort(short s, byte[] ba, int offset) {
        // Casting to byte keeps only the low eight bits, so sign extension from promoting s
        // reaches only bits the cast drops.
        ba[offset] =
                (byte) s;
        ba[offset + 1] =
                (byte) (s >>> 8);
        return ba;
    }

    public byte[] putInt(int i, byte[] ba, int offset) {
        ba[offset] =
                (byte) i;
        ba[offset + 1] =
                (byte) (i >>> 8);
        ba[offset + 2] =
                (byte) (i >>> 16);
        ba[offset + 3] =
                (byte) (i >>> 24);
        return ba;
    }

    public byte[] putLong(long l, byte[] ba, int offset) {
        ba[offset] =
                (byte) l;
        ba[offset + 1] =
                (byte) (l >>> 8);
        ba[offset + 2] =
                (byte) (l >>> 16);
        ba[offset + 3] =
                (byte) (l >>> 24);
        ba[offset + 4] =
                (byte) (l >>> 32);
        ba[offset + 5] =
                (byte) (l >>> 40);
        ba[offset + 6] =
                (byte) (l >>> 48);
        ba[offset + 7] =
                (byte) (l >>> 56);
        return ba;
    }

    public byte[] putFloat(float f, byte[] ba, int offset) {
        return putInt(Float.floatToIntBits(f), ba, offset);
    }

    public byte[] putDouble(double d, byte[] ba, int offset) {
        return putLong(Double.doubleToLongBits(d), ba, offset);
    }
}
