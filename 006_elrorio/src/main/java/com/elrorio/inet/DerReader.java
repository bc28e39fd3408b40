/*
 * Reads length-prefixed fields from a byte stream through a DataInputStream. readInt reads a
 * big-endian 32-bit count, and readBytes uses that count to read exactly that many bytes.
 * readString and readBigInteger decode those bytes, so fields must be read in the order they were
 * written.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DerReader {

    private final DataInputStream dataInput;

    public DerReader(InputStream inputStream) {
        super();
        Assert.notNull(inputStream);

        dataInput = new DataInputStream(inputStream);
    }

    public int readInt() throws IOException {
        return dataInput.readInt();
    }

    public byte[] readBytes() throws IOException {
        try {
            // A negative count throws NegativeArraySizeException and a huge one may throw
            // OutOfMemoryError; both are reported as IOException. A stream that ends early makes
            // readFully throw EOFException.
            byte[] bytes = new byte[readInt()];
            dataInput.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readBytes(), charsetName);
    }

    public BigInteger readBigInteger() throws IOException {
        byte[] bytes = readBytes();
        // The bytes are treated as an unsigned magnitude, so the result is never negative.
        return new BigInteger(toPositive(bytes));
    }

    // Prepends a zero byte when the high bit is set so the value reads as positive.
    private byte[] toPositive(byte[] array) {
        // For example, {0x80} has array[0] = -128, so it becomes {0x00, 0x80}, which reads as 128
        // rather than -128. An empty array throws ArrayIndexOutOfBoundsException at this index.
        if (array[0] >= 0) {
            return array;
        }

        byte[] result = new byte[array.length + 1];
        System.arraycopy(array, 0, result, 1, array.length);
        return result;
    }

    private static final String charsetName;

    private static final String errorMessage = xorDecode(toXorChars(""));

    static {
        // Charset used by readString. An unknown name makes new String throw
        // UnsupportedEncodingException, which is an IOException.
        charsetName = xorDecode(toXorChars(""));
    }

    /**
     * A one-character input gets an extra XOR with 78 before the positional pass in xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 78;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i == 0 | i == 0 ?
                    (i % 5 == 0 ? 19 :
                            (i % 5 == 1 ? 77 :
                                    (i % 5 == 2 ? 68 :
                                            (i % 5 == 3 ? 80 : 78)))) : (i % 5 == 0 ? 19 : (i % 5 == 1 ? 77 : (i % 5 == 2 ? 68 : (i % 5 == 3 ? 80 : 78)))));
        }
        return new String(chars).intern();
    }
}
