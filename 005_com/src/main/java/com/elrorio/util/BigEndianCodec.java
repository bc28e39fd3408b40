/*
 * Converts Java primitives to and from bytes in a caller-supplied array, most significant byte
 * first, starting at the given offset. Readers mask each byte with 255 so sign extension cannot
 * reach higher bits, then shift and OR the bytes together. Writers shift right without sign and
 * keep the low byte of each shift. Float and double travel as their raw IEEE bit patterns through
 * the int and long routines. Nothing checks bounds, so the array must hold offset plus the value's
 * width, and every write returns the same array it was given.
 */
package com.elrorio.util;

public class BigEndianCodec implements ByteConverter {

    /**
     * The class keeps no state, so one instance serves every caller.
     */
    public static final ByteConverter INSTANCE;
    static {
        INSTANCE = new BigEndianCodec();
    }

    public BigEndianCodec() {
    }

    @Override
    public boolean readBoolean(byte[] bytes, int offset) {
        // Any nonzero byte reads as true; only 0 reads as false.
        return (bytes[offset] != 0 ? 1 : 0 & 1) != 0;
    }

    @Override
    public char readChar(byte[] bytes, int offset) {
        // Masking turns byte 0xFF (-1) into 255, so bytes {0x12, 0x34} combine to 0x1234.
        int b1 = bytes[offset + 0] & 255;
        int b2 = bytes[offset + 1] & 255;
        return (char) (b1 << 8 | b2 << 0);
    }

    @Override
    public short readShort(byte[] bytes, int offset) {
        int b1 = bytes[offset + 0] & 255;
        int b2 = bytes[offset + 1] & 255;
        // The cast keeps the low 16 bits, so bytes {0xFF, 0xFE} yield -2.
        return (short) (b1 << 8 | b2 << 0);
    }

    @Override
    public int readInt(byte[] bytes, int offset) {
        int b1 = bytes[offset + 0] & 255;
        int b2 = bytes[offset + 1] & 255;
        int b3 = bytes[offset + 2] & 255;
        int b4 = bytes[offset + 3] & 255;
        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

    @Override
    public long readLong(byte[] bytes, int offset) {
        // Each byte is widened to long before shifting, because Java masks int shift distances to
        // 5 bits and an int shifted by 56 would move only 24.
        long b1 = (long)bytes[offset + 0] & 255L;
        long b2 = (long)bytes[offset + 1] & 255L;
        long b3 = (long)bytes[offset + 2] & 255L;
        long b4 = (long)bytes[offset + 3] & 255L;
        long b5 = (long)bytes[offset + 4] & 255L;
        long b6 = (long)bytes[offset + 5] & 255L;
        long b7 = (long)bytes[offset + 6] & 255L;
        long b8 = (long)bytes[offset + 7] & 255L;
        return b1 << 56 | b2 << 48 | b3 << 40 | b4 << 32 | b5 << 24 | b6 << 16 | b7 << 8 | b8 << 0;
    }

    @Override
    public float readFloat(byte[] bytes, int offset) {
        // Reuses readInt's byte order, so the result matches what writeFloat stores.
        return Float.intBitsToFloat(readInt(bytes, offset));
    }

    @Override
    public double readDouble(byte[] bytes, int offset) {
        return Double.longBitsToDouble(readLong(bytes, offset));
    }

    @Override
    public byte[] writeBoolean(boolean value, byte[] bytes, int offset) {
        // Storing exactly 1 for true lets readBoolean read the value back.
        bytes[offset] = (byte)(value ? 1 : 0);
        return bytes;
    }

    @Override
    public byte[] writeChar(char value, byte[] bytes, int offset) {
        // The unsigned shift and byte cast keep bits 15 to 8, so char 0x1234 writes 0x12 and then
        // 0x34.
        bytes[offset + 0] = (byte)(value >>> 8);
        bytes[offset + 1] = (byte)value;
        return bytes;
    }

    @Override
    public byte[] writeShort(short value, byte[] bytes, int offset) {
        bytes[offset + 0] = (byte)(value >>> 8);
        bytes[offset + 1] = (byte)value;
        return bytes;
    }

    @Override
    public byte[] writeInt(int value, byte[] bytes, int offset) {
        bytes[offset + 0] = (byte)(value >>> 24);
        bytes[offset + 1] = (byte)(value >>> 16);
        bytes[offset + 2] = (byte)(value >>> 8);
        bytes[offset + 3] = (byte)value;
        return bytes;
    }

    @Override
    public byte[] writeLong(long value, byte[] bytes, int offset) {
        // Each line takes one byte, highest first, so the value 1L writes seven zero bytes
        // followed by 0x01.
        bytes[offset + 0] = (byte)(int)(value >>> 56);
        bytes[offset + 1] = (byte)(int)(value >>> 48);
        bytes[offset + 2] = (byte)(int)(value >>> 40);
        bytes[offset + 3] = (byte)(int)(value >>> 32);
        bytes[offset + 4] = (byte)(int)(value >>> 24);
        bytes[offset + 5] = (byte)(int)(value >>> 16);
        bytes[offset + 6] = (byte)(int)(value >>> 8);
        bytes[offset + 7] = (byte)(int)value;
        return bytes;
    }

    @Override
    public byte[] writeFloat(float value, byte[] bytes, int offset) {
        // Float.floatToIntBits maps every NaN to one canonical pattern, so NaN payloads do not
        // survive a round trip.
        return writeInt(Float.floatToIntBits(value), bytes, offset);
    }

    @Override
    public byte[] writeDouble(double value, byte[] bytes, int offset) {
        return writeLong(Double.doubleToLongBits(value), bytes, offset);
    }
}
