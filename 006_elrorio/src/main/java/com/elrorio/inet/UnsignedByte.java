/*
 * An immutable value from 0 to 255, plus static helpers that read and write single bytes. The
 * constructor rejects anything outside that range; equals, hashCode and compareTo depend only on
 * the value. The raw helpers pass ints through unchanged, while readByte and writeByte mask to the
 * low 8 bits.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UnsignedByte
    implements Comparable
{
    public static final int MIN = 0;
    public static final int MAX = 255;
    public static final int ONE = 1;
    private final int value;

    public static int readRaw(InputStream in)
        throws IOException
    {
        // Returns the IOTools.read result without masking, unlike readByte.
        return IOTools.read(in);
    }

    public static void writeRaw(int value, OutputStream out)
        throws IOException
    {
        // Per the OutputStream.write(int) contract, only the low-order 8 bits are written.
        out.write(value);
    }

    public static int readByte(InputStream in)
        throws IOException
    {
        Assert.notNull(in);
        // The mask keeps the low 8 bits, so any result falls in 0..255; for example, -1 becomes
        // 255.
        return IOTools.read(in) & 0xff;
    }

    public static UnsignedByte read(InputStream in)
        throws IOException
    {
        return new UnsignedByte(readByte(in));
    }

    public static void writeByte(int value, OutputStream out)
        throws IOException
    {
        Assert.notNull(out);
        // Examples: 256 is written as 0 and 300 as 44.
        out.write(value & 0xff);
    }

    public UnsignedByte(int value)
    {
        // A value outside 0..255 fails the assertion, whose message ends with that value.
        Assert.inRangeInclusive((long)value, 0L, 255L, (new StringBuffer()).append(prefix).append(value).toString());
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        return Integer.toString(value);
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof UnsignedByte))
        {
            return false;
        } else
        {
            UnsignedByte other = (UnsignedByte)obj;
            return value == other.value;
        }
    }

    public int hashCode()
    {
        return value;
    }

    /**
     * Throws ClassCastException for anything that is not an UnsignedByte; otherwise returns -1, 0
     * or 1.
     */
    public int compareTo(Object other)
    {
        UnsignedByte that = (UnsignedByte)other;
        if (value < that.value)
            return -1;
        return value <= that.value ? 0 : 1;
    }

    public void write(OutputStream out)
        throws IOException
    {
        writeByte(value, out);
    }

    public static int signedByteAt(byte buffer[], int offset)
    {
        // Returns the byte sign-extended, so 0xFF gives -1, unlike readByte.
        return buffer[offset];
    }

    /**
     * XORs each char in place with a five-position repeating key and interns the result.
     */
    private static String xorDecode(char input[])
    {
        int len = input.length;
        for (int idx = 0; idx < len; idx++)
        {
            input[idx] ^= switch (idx % 5)
            {
                case 0 -> 0xf;
                case 1 -> 0x73;
                case 2 -> 0x5b;
                case 3 -> 0x4d;
                case 4 -> 0x16;
                default -> 0x16;
            };
        }
        return new String(input).intern();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x16;
        return chars;
    }

    private static final String prefix;

    static
    {
        prefix = xorDecode(toXorChars(""));
    }
}
