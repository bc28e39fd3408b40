/*
 * Reads big-endian fields from a wrapped DataInputStream: 4-byte ints, byte arrays with a 4-byte
 * length prefix, strings decoded from such arrays with a fixed charset, and non-negative
 * BigIntegers given as a bit count followed by whole bytes. Negative lengths and allocations that
 * run out of memory are both turned into an IOException with errorPrefix. A stream that ends early
 * makes readFully throw.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader2 {

    /**
     * Set in the static block, which runs after errorPrefix is initialised.
     */
    private static final String charset;

    private final DataInputStream input;

    private static final String errorPrefix = decodeString(decodeChars(""));

    static {
        charset = decodeString(decodeChars(""));
    }

    public DataReader2(InputStream inputStream) {
        super();
        Assert.notNull(inputStream);
        input = new DataInputStream(inputStream);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readBytes() throws IOException {
        byte data[];
        try {
            // A negative length fails in the array allocation, and a huge one fails with
            // OutOfMemoryError; both are rethrown below as IOException.
            data = new byte[input.readInt()];
            input.readFully(data);
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorPrefix);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorPrefix);
        }
        return data;
    }

    public String readString() throws IOException {
        return new String(readBytes(), charset);
    }

    public BigInteger readBigInteger() throws IOException {
        // Rounds the bit count up to whole bytes: 9 bits gives (9 + 7) / 8 = 2 bytes. Because
        // integer division truncates, -1 through -7 also give 0, while -16 gives -1 and fails as a
        // negative array size.
        int bytes = (readInt() + 7) / 8;
        if (bytes == 0)
            return new BigInteger(new byte[1]);
        byte data[];
        try {
            data = new byte[bytes];
            input.readFully(data);
            return new BigInteger(stripSign(data));
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorPrefix);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorPrefix);
        }
    }

    /**
     * Prepends a zero byte when the top bit is set, so the bytes are read as unsigned: {0x80}
     * becomes {0x00, 0x80}, which is 128 rather than -128.
     */
    private byte[] stripSign(byte data[]) {
        if (data.length >= 1 && data[0] < 0) {
            byte extData[] = new byte[data.length + 1];
            System.arraycopy(data, 0, extData, 1, data.length);
            return extData;
        } else {
            return data;
        }
    }

    /**
     * Only a one-character input is XORed here, with 104; decodeString then applies the keys by
     * index modulo 5.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 104;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 48;
                    break;
                case 1:
                    chars[i] ^= 117;
                    break;
                case 2:
                    chars[i] ^= 62;
                    break;
                case 3:
                    chars[i] ^= 38;
                    break;
                default:
                    chars[i] ^= 104;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
