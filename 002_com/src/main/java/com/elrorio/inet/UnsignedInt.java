/*
 * Reads and writes 32-bit unsigned integers in big-endian order, both on streams and inside byte
 * arrays. It also wraps one such value in an immutable object that is compared and ordered by
 * value. Values are carried as long in 0..MAX_VALUE, so the top bit is never a sign. The int-based
 * helpers map to and from signed ints by keeping the same four bytes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UnsignedInt implements Comparable {
    public static final long MIN_VALUE = 0L;
    public static final long MAX_VALUE = 4294967295L;
    public static final int SIZE = 4;
    private final long value;

    public static long readUInt(InputStream input)
            throws IOException {
        // The final mask turns the possibly negative int into its unsigned value: bytes FF 00 00
        // 01 combine to int -16777215, which is returned as 4278190081.
        return (long) (IOTools.read(input) << 24
                | IOTools.read(input) << 16 | IOTools.read(input) << 8
                | IOTools.read(input))
                & 4294967295L;
    }

    public static void writeUInt(long value, OutputStream output)
            throws IOException {
        // Only the low 32 bits are kept, so 4294967296 is written as 00 00 00 00; no range check
        // is made.
        int repr = (int) (value & 4294967295L);
        output.write(repr >>> 24 & 255);
        output.write(repr >>> 16 & 255);
        output.write(repr >>> 8 & 255);
        output.write(repr & 255);
    }

    public static long readUIntStrict(InputStream input)
            throws IOException {
        Assert.notNull(input);

        // Masking each read with 255 before shifting keeps every read to its own eight bits.
        int byte0 = (IOTools.read(input) & 255) << 24;
        int byte1 = (IOTools.read(input) & 255) << 16;
        int byte2 = (IOTools.read(input) & 255) << 8;
        int byte3 = (IOTools.read(input) & 255) << 0;

        return (long) (byte0 | byte1 | byte2 | byte3) & 4294967295L;
    }

    public static int readInt(InputStream input)
            throws IOException {

        // Narrowing keeps the bits, so 4294967295 on the wire comes back as -1.
        return (int) readUIntStrict(input);
    }

    public static UnsignedInt readValue(InputStream input)
            throws IOException {
        return new UnsignedInt(readUIntStrict(input));
    }

    public static void writeUIntStrict(long value, OutputStream output)
            throws IOException {

        Assert.notNull(output);

        int byte0 = (int) (value >>> 24) & 255;
        int byte1 = (int) (value >>> 16) & 255;
        int byte2 = (int) (value >>> 8) & 255;
        int byte3 = (int) (value >>> 0) & 255;

        output.write(byte0);
        output.write(byte1);
        output.write(byte2);
        output.write(byte3);
    }

    public static void writeInt(int value, OutputStream output)
            throws IOException {

        // Sign extension turns -1 into -1L, and its low four bytes FF FF FF FF are what gets
        // written, so readInt returns -1 again.
        writeUIntStrict((long) value, output);
    }

    public UnsignedInt(long value) {
        // Values outside 0..4294967295 fail this check, and the message passed ends with the
        // rejected value.
        Assert.inRangeInclusive(value, 0L, 4294967295L,
                new StringBuffer().append(rangeMessage).append(value)
                        .toString());
        this.value = value;
    }

    public int intValue() {
        // Values above Integer.MAX_VALUE come back negative: 3000000000 gives -1294967296.
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    public String toString() {
        return Long.toString(value);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof UnsignedInt))
            return false;
        final UnsignedInt that = (UnsignedInt) other;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        // Because value is below 2^32, the shifted half is zero, so the hash equals the low 32
        // bits.
        return (int) (value ^ (value >>> 32));
    }

    public int compareTo(Object other) {
        // Comparing as long is correct across the full unsigned range. A non-UnsignedInt argument
        // fails this cast with ClassCastException.
        UnsignedInt that = (UnsignedInt) other;
        if (this.value < that.value) {
            return -1;
        }

        if (this.value > that.value) {
            return +1;
        }

        return 0;
    }

    public void writeTo(OutputStream output)
            throws IOException {
        writeUIntStrict(this.value, output);
    }

    public static int readIntAt(byte[] array, int offset) {
        // Reads array[offset] through array[offset + 3]. An offset less than four bytes from the
        // end throws ArrayIndexOutOfBoundsException.
        int byte0 = (array[offset] & 255) << 24;
        int byte1 = (array[offset + 1] & 255) << 16;
        int byte2 = (array[offset + 2] & 255) << 8;
        int byte3 = (array[offset + 3] & 255) << 0;

        return byte0 | byte1 | byte2 | byte3;
    }

    public static void writeIntAt(int value, byte[] array,
                                  int offset) {
        // The arithmetic shift copies the sign bit, but the 255 mask drops it, so the bytes come
        // out in the same order as writeUInt.
        array[offset] = (byte) (value >> 24 & 255);
        array[offset + 1] = (byte) (value >> 16 & 255);
        array[offset + 2] = (byte) (value >> 8 & 255);
        array[offset + 3] = (byte) (value & 255);
    }

    private static final String rangeMessage;

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x62;
        return chars;
    }

    // Reverses the XOR mask applied to embedded strings.
    private static String unmaskString(char[] chars) {
        int length = 0;
        length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ "UQWqb"
                    .charAt(i % "UQWqb".length()));
        }
        return new String(chars).intern();
    }

    static {
        rangeMessage = unmaskString(toMaskedChars(""));
    }
}
