/*
 * Reads and writes primitive values in byte arrays in little-endian order, with the least
 * significant byte at the lowest index. Each method works at a caller-given start offset and
 * touches the fixed width of its type: 1, 2, 4 or 8 bytes. A start too close to the array's end
 * throws ArrayIndexOutOfBoundsException. Float and double go through their raw IEEE 754 bit
 * patterns via the int and long methods. Write methods return the array they were given.
 */
package com.elrorio.util;

public class LittleEndianCodec implements ByteCodec {

    public static final ByteCodec INSTANCE = new LittleEndianCodec();
    
    /** {@inheritDoc} */
    @Override
    public boolean readBoolean(byte[] bytes, int start) {
        // Any nonzero byte reads as true, while writeBoolean only ever writes 1 or 0.
        return bytes[start] != 0;
    }

    /** {@inheritDoc} */
    @Override
    public char readChar(byte[] bytes, int start) {
        // The & 0xFF mask stops each signed byte from sign-extending, so bytes {0x34, 0x12} give
        // 0x1234.
        return (char)((bytes[start] & 0xFF) | (bytes[start + 1] & 0xFF) << 8);
    }

    /** {@inheritDoc} */
    @Override
    public short readShort(byte[] bytes, int start) {
        // Builds the same two-byte value as readChar, then the cast makes bit 15 the sign, so
        // {0xFF, 0xFF} gives -1.
        return (short)((bytes[start] & 0xFF) | (bytes[start + 1] & 0xFF) << 8);
    }

    /** {@inheritDoc} */
    @Override
    public int readInt(byte[] bytes, int start) {
        // << binds tighter than |, so each masked byte is shifted into place before the bytes are
        // combined; the top byte's high bit becomes the int's sign bit.
        return (bytes[start] &  0xFF) |
               (bytes[start + 1] & 0xFF) << 8 |
               (bytes[start + 2] & 0xFF) << 16 |
               (bytes[start + 3] & 0xFF) << 24;
    }

    /** {@inheritDoc} */
    @Override
    public long readLong(byte[] bytes, int start) {
        // Masking with 0xFFL widens each byte to long before shifting; an int operand would have
        // its shift distance taken mod 32, so a shift of 32 would move nothing.
        return (bytes[start] & 0xFFL) |
               (bytes[start + 1] & 0xFFL) << 8 |
               (bytes[start + 2] & 0xFFL) << 16 |
               (bytes[start + 3] & 0xFFL) << 24 |
               (bytes[start + 4] & 0xFFL) << 32 |
               (bytes[start + 5] & 0xFFL) << 40 |
               (bytes[start + 6] & 0xFFL) << 48 |
               (bytes[start + 7] & 0xFFL) << 56;
    }

    /** {@inheritDoc} */
    @Override
    public float readFloat(byte[] bytes, int start) {
        return Float.intBitsToFloat(readInt(bytes, start));
    }

    /** {@inheritDoc} */
    @Override
    public double readDouble(byte[] bytes, int start) {
        return Double.longBitsToDouble(readLong(bytes, start));
    }

    /** {@inheritDoc} */
    @Override
    public byte[] writeBoolean(boolean boolean_, byte[] result, int start) {
        result[start] = (byte)(boolean_ ? 1 : 0);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] writeChar(char char_, byte[] result, int start) {
        // The byte cast keeps the low eight bits, so 'A' (0x0041) is written as {0x41, 0x00}.
        result[start] = (byte)char_;
        result[start + 1] = (byte)(char_ >>> 8);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] writeShort(short short_, byte[] result, int start) {
        result[start] = (byte)short_;
        result[start + 1] = (byte)(short_ >>> 8);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] writeInt(int int_, byte[] result, int start) {
        // Each unsigned shift followed by the narrowing cast extracts one byte, so 0x12345678 is
        // written as {0x78, 0x56, 0x34, 0x12}.
        result[start] = (byte)int_;
        result[start + 1] = (byte)(int_ >>> 8);
        result[start + 2] = (byte)(int_ >>> 16);
        result[start + 3] = (byte)(int_ >>> 24);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] writeLong(long long_, byte[] result, int start) {
        result[start] = (byte)long_;
        result[start + 1] = (byte)(long_ >>> 8);
        result[start + 2] = (byte)(long_ >>> 16);
        result[start + 3] = (byte)(long_ >>> 24);
        result[start + 4] = (byte)(long_ >>> 32);
        result[start + 5] = (byte)(long_ >>> 40);
        result[start + 6] = (byte)(long_ >>> 48);
        result[start + 7] = (byte)(long_ >>> 56);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] writeFloat(float float_, byte[] result, int start) {
        // floatToIntBits maps every NaN to a single canonical pattern, so NaN payload bits are not
        // kept.
        return writeInt(Float.floatToIntBits(float_), result, start);
    }

    /** {@inheritDoc} */
    @Override
    public byte[] writeDouble(double double_, byte[] result, int start) {
        return writeLong(Double.doubleToLongBits(double_), result, start);
    }
}
