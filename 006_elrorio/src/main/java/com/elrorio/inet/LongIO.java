/*
 * Reads and writes unsigned 32-bit big-endian integers on streams and byte arrays. It also defines
 * an immutable value type limited to 0 to 4294967295. Instances come from readFrom or the
 * range-checked constructor, are written back by writeTo, and compare, hash and test equality by
 * their long value.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongIO implements Comparable {
    public static long readUInt(InputStream in) throws IOException {
        long  ret;

        // Each int shift can set the sign bit, and the sign then carries into the long. The mask
        // below clears it, so bytes FF 00 00 01 give 4278190081 instead of a negative value.
        ret = (IOTools.read(in) << 24) |
                (IOTools.read(in) << 16) |
                (IOTools.read(in) << 8)  |
                IOTools.read(in);
        return (ret & 0xFFFFFFFFL);
    }

    public static void writeUInt(long value, OutputStream out) throws IOException {
        int i = (int) (value & 0xFFFFFFFFL);

        out.write(((i >>> 24) & 0xFF));
        out.write(((i >>> 16) & 0xFF));
        out.write(((i >>> 8) & 0xFF));
        out.write((i & 0xFF));
    }

    public static long readUIntStrict(InputStream in) throws IOException {
        Assert.notNull(in);


        // Each byte is masked to 0 to 255 before shifting, and the final mask keeps the result
        // within the unsigned 32-bit range.
        return (((IOTools.read(in) & 0xff) << 24) |
                ((IOTools.read(in) & 0xff) << 16) |
                ((IOTools.read(in) & 0xff) << 8) |
                ((IOTools.read(in) & 0xff) << 0)) & 0xFFFFFFFFL;
    }

    public static int readInt(InputStream in) throws IOException {
        // The cast keeps the low 32 bits, so values above Integer.MAX_VALUE come back negative.
        // For example, 0xFFFFFFFF becomes -1.
        return (int) readUIntStrict(in);
    }

    public static LongIO readFrom(InputStream in) throws IOException {
        return new LongIO(readUIntStrict(in));
    }

    public static void writeUIntStrict(long n, OutputStream out)
            throws IOException {
        Assert.notNull(out);

        // Only the low 32 bits of n are written. Higher bits are dropped without any check.
        out.write((int) (n >>> 24) & 0xff);
        out.write((int) (n >>> 16) & 0xff);
        out.write((int) (n >>> 8) & 0xff);
        out.write((int) (n >>> 0) & 0xff);
    }

    public static void writeInt(int n, OutputStream out) throws IOException {
        // The int is widened with sign extension, but only its low 32 bits are written, so -1 is
        // written as FF FF FF FF.
        writeUIntStrict(n, out);
    }

    public LongIO(long value) {
        // Rejects values outside MIN_VALUE to MAX_VALUE, with the message text followed by the
        // rejected value.
        Assert.inRangeInclusive(value, MIN_VALUE, MAX_VALUE,
                rangeMessage + value);

        this.value = value;
    }

    public int intValue() {
        // Values above Integer.MAX_VALUE come back negative, for example 4294967295 gives -1.
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    public String toString() {
        return Long.toString(value);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LongIO)) {
            return false;
        }

        LongIO other = (LongIO) obj;
        return value == other.value;
    }

    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits. In this range the high half is always zero,
        // so the hash equals the low 32 bits.
        return (int) (value ^ (value >>> 32));
    }

    public int compareTo(Object obj) {
        // The argument must be a LongIO. Any other type throws ClassCastException, and null throws
        // NullPointerException.
        LongIO other = (LongIO) obj;

        if (value < other.value) {
            return -1;
        } else if (value > other.value) {
            return 1;
        }

        return 0;
    }

    public void writeTo(OutputStream out) throws java.io.IOException {
        LongIO.writeUIntStrict(value, out);
    }

    public static int readIntFrom(byte[] buf, int off) {
        // Reads bytes off through off + 3 in big-endian order. The caller must make sure those
        // four indices exist.
        return (((buf[off] & 0xff) << 24) |
                ((buf[off + 1] & 0xff) << 16) |
                ((buf[off + 2] & 0xff) << 8) |
                ((buf[off + 3] & 0xff) << 0));
    }

    public static void writeIntTo(int i, byte[] buf, int off) {
        // The mirror of readIntFrom. The mask makes >> and >>> give the same byte.
        buf[off] = (byte) ((i >> 24) & 0xFF);
        buf[off + 1] = (byte) ((i >> 16) & 0xFF);
        buf[off + 2] = (byte) ((i >> 8) & 0xFF);
        buf[off + 3] = (byte) (i & 0xFF);
    }

    public static final long MIN_VALUE = 0L;
    public static final long MAX_VALUE = 4294967295L;
    public static final int BYTES = 4;

    private final long value;
    private static final String rangeMessage = xorDecode(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets an extra XOR with 58 before the positional pass in
            // xorDecode.
            chars[0] ^= 58;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i == 0 | i == 0 ?
                    (i % 5 == 0 ? 110 :
                            (i % 5 == 1 ? 36 :
                                    (i % 5 == 2 ? 110 :
                                            (i % 5 == 3 ? 40 : 58)))) : (i % 5 == 0 ? 110 : (i % 5 == 1 ? 36 : (i % 5 == 2 ? 110 : (i % 5 == 3 ? 40 : 58)))));
        }
        return new String(chars).intern();
    }
}
