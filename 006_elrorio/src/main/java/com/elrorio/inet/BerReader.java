/*
 * Reads length-prefixed fields from a byte stream: a one-byte short length, or a long form whose
 * low seven bits give how many big-endian length bytes follow, and signed big integers built from
 * that many bytes. readBigInteger relies on readLength for its size and turns bad sizes into
 * IOException. An external flag can shorten the long-form length read.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class BerReader {

    public BerReader(InputStream stream) {
        Assert.notNull(stream);
        input = new DataInputStream(stream);
    }

    public int readUnsignedByte() throws IOException {
        // Masking with 0xFF turns the signed byte into 0..255.
        return input.readByte() & 0xFF;
    }

    /**
     * The bytes are read in two's-complement, big-endian form, so a leading byte of 0x80 or more
     * gives a negative value.
     */
    public BigInteger readBigInteger() throws IOException {
        int length = readLength();
        try {
            byte[] bytes = new byte[length];
            input.readFully(bytes);
            return new BigInteger(bytes);
        } catch (NegativeArraySizeException e) {
            throw new IOException(ERROR_MESSAGE);
        } catch (OutOfMemoryError e) {
            throw new IOException(ERROR_MESSAGE);
        }
    }

    public int readLength() throws IOException {
        // When this external flag is nonzero, the long form reads only its first length byte.
        int flag = KeyPairParser2.breakFlag;
        int value = readUnsignedByte();
        if ((value & 0x80) != 0) {
            int l = 0;
            // value % 0x80 keeps the count of length bytes; for example 0x82 followed by 0x01 0x00
            // gives 2 bytes and a length of 256.
            for (value = value % 0x80; value > 0; value--) {
                l = l << 8 | readUnsignedByte();
                if (flag != 0) {
                    break;
                }
            }
            value = l;
        }
        // Short form: a first byte below 0x80, such as 0x05, is the length itself.
        return value;
    }

    private final DataInputStream input;
    private static final String ERROR_MESSAGE = decode(toXorChars(""));

    // decodes an obfuscated string constant
    private static final char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 'y');
        }
        return array;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
     * is interned.
     */
    private static final String decode(char[] array) {
        for (int len = array.length, i = 0; len > i; ++i) {
            char c = array[i];
            switch (i % 5) {
                case 0:
                    array[i] = (char) (c ^ 44);
                    break;
                case 1:
                    array[i] = (char) (c ^ 'r');
                    break;
                case 2:
                    array[i] = (char) (c ^ 11);
                    break;
                case 3:
                    array[i] = (char) (c ^ 'A');
                    break;
                default:
                    array[i] = (char) (c ^ 'y');
                    break;
            }
        }
        return new String(array).intern();
    }

}
