/*
 * Reads tag bytes, DER-style lengths and signed big-endian integers from a stream, so the format
 * parsers can walk key data one field at a time. Every read moves the same wrapped DataInputStream
 * forward, so callers must make their reads in the order the data was written.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.ArgChecks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
    private static String invalidLengthMessage = decode("");

    private final DataInputStream inputStream;

    // strings are stored XOR-masked with a five-character key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public DataReader(InputStream stream) {
        ArgChecks.checkNotNull(stream);

        inputStream = new DataInputStream(stream);
    }

    /**
     * Masking with 0xFF gives an unsigned value from 0 to 255 instead of a negative byte. At end
     * of stream it throws EOFException.
     */
    public int readByte() throws IOException {
        return inputStream.readByte() & 0xFF;
    }

    /**
     * The length prefix comes first. A negative length, or one too large to allocate, is reported
     * as an IOException. BigInteger reads the bytes as two's complement, so a leading 0x00 keeps a
     * value with a high first bit positive.
     */
    public BigInteger readBigInteger() throws IOException {
        int length = readLength();

        try {
            byte[] bytes = new byte[length];
            inputStream.readFully(bytes);

            return new BigInteger(bytes);
        } catch (NegativeArraySizeException e) {
            throw new IOException(invalidLengthMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(invalidLengthMessage);
        }
    }

    /**
     * In short form, a first byte below 0x80 is the length itself, so 0x30 gives 48. In long form,
     * the low seven bits count the big-endian bytes that follow, so 0x82 0x01 0x00 gives 256. If
     * the fourth of four length bytes has its high bit set, the result is negative.
     */
    public int readLength() throws IOException {
        int b = readByte();
        if((b & 0x80) == 0) {
            return b;
        }

        b = b % 128;
        int value = 0;
        while(b > 0) {
            value = (value << 8) | readByte();
            b--;
        }

        return value;
    }
}
