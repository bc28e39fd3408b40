/*
 * Converts Java primitives to and from byte arrays in little-endian order, with the least
 * significant byte at the lowest offset. Floats and doubles go through their raw IEEE bit patterns
 * via the int and long routines, and every write returns the array it was given so calls can be
 * chained. Offsets are not checked, so a value that runs past the end of the array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.elrorio.util;

public class LittleEndianCodecImpl implements ByteConverter {

    @Override
    public boolean readBoolean(byte[] buf, int offset) {
        // Any nonzero byte reads as true, while writeBoolean only ever stores 1 or 0.
        return buf[offset] != 0;
    }

    @Override
    public char readChar(byte[] buf, int offset) {
        // Masking with 0xff stops a negative byte from sign-extending and setting every upper bit
        // of the result.
        return (char)((buf[offset] & 0xff) |
                ((buf[offset + 1] & 0xff) << 8));
    }

    @Override
    public short readShort(byte[] buf, int offset) {
        // Same bits as readChar, but cast to a signed short: bytes FF FF give -1 here and 65535
        // from readChar.
        return (short)((buf[offset] & 0xff) |
                ((buf[offset + 1] & 0xff) << 8));
    }

    @Override
    public int readInt(byte[] buf, int offset) {
        return (buf[offset] & 0xff |
                (buf[offset + 1] & 0xff) << 8 |
                (buf[offset + 2] & 0xff) << 16 |
                (buf[offset + 3] & 0xff) << 24);
    }

    @Override
    public long readLong(byte[] buf, int offset) {
        // The 0xffL masks make each shift happen on a long; an int shift by 32 or more would wrap
        // its count and misplace the high bytes.
        return buf[offset] & 0xffL |
                (buf[offset + 1] & 0xffL) << 8 |
                (buf[offset + 2] & 0xffL) << 16 |
                (buf[offset + 3] & 0xffL) << 24 |
                (buf[offset + 4] & 0xffL) << 32 |
                (buf[offset + 5] & 0xffL) << 40 |
                (buf[offset + 6] & 0xffL) << 48 |
                (buf[offset + 7] & 0xffL) << 56;
    }

    @Override
    public float readFloat(byte[] buf, int offset) {
        return Float.intBitsToFloat(readInt(buf, offset));
    }

    @Override
    public double readDouble(byte[] buf, int offset) {
        return Double.longBitsToDouble(readLong(buf, offset));
    }

    @Override
    public byte[] writeBoolean(boolean value, byte[] buf, int offset) {
        buf[offset] = (byte)(value ? 1 : 0);
        return buf;
    }

    @Override
    public byte[] writeChar(char value, byte[] buf, int offset) {
        buf[offset] = (byte)value;
        buf[offset + 1] = (byte)(value >>> 8);
        return buf;
    }

    @Override
    public byte[] writeShort(short value, byte[] buf, int offset) {
        buf[offset] = (byte)value;
        buf[offset + 1] = (byte)(value >>> 8);
        return buf;
    }

    @Override
    public byte[] writeInt(int value, byte[] buf, int offset) {
        // Example: 0x01020304 is written as 04, 03, 02, 01 starting at offset.
        buf[offset] = (byte)value;
        buf[offset + 1] = (byte)(value >>> 8);
        buf[offset + 2] = (byte)(value >>> 16);
        buf[offset + 3] = (byte)(value >>> 24);
        return buf;
    }

    @Override
    public byte[] writeLong(long value, byte[] buf, int offset) {
        buf[offset] = (byte)(value);
        buf[offset + 1] = (byte)(value >>> 8);
        buf[offset + 2] = (byte)(value >>> 16);
        buf[offset + 3] = (byte)(value >>> 24);
        buf[offset + 4] = (byte)(value >>> 32);
        buf[offset + 5] = (byte)(value >>> 40);
        buf[offset + 6] = (byte)(value >>> 48);
        buf[offset + 7] = (byte)(value >>> 56);
        return buf;
    }
    @Override
    public byte[] writeFloat(float value, byte[] buf, int offset) {
        return writeInt(Float.floatToIntBits(value), buf, offset);
    }

    @Override
    public byte[] writeDouble(double value, byte[] buf, int offset) {
        return writeLong(Double.doubleToLongBits(value), buf, offset);
    }


    // fields ------------------------------------------------------------------------------------

    public static final ByteConverter INSTANCE = new LittleEndianCodecImpl();
}
