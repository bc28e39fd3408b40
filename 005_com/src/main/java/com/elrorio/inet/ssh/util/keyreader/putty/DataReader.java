/*
 * Reads length-prefixed fields from a byte stream, where each field is a big-endian 32-bit length
 * followed by that many bytes. Callers get the field as raw bytes, ASCII text or a big integer,
 * and all three go through readStringAsByteArray, so fields must be read in the order they were
 * written.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.util.ArgChecks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class DataReader {
    private static final String errorMessage;
    private final DataInputStream input;

    public DataReader(InputStream input) {
        ArgChecks.checkNotNull(input);
        this.input = new DataInputStream(input);
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // readInt takes four bytes big-endian, so 00 00 00 05 gives a length of 5.
            int length = input.readInt();
            byte[] bytes = new byte[length];
            input.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException | OutOfMemoryError exception) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), StandardCharsets.US_ASCII);
    }

    public BigInteger readMpint() throws IOException {
        // The bytes are read as two's-complement big-endian, so a first byte of 0x80 gives a
        // negative value unless a zero byte comes before it.
        return new BigInteger(readStringAsByteArray());
    }

    static {
        // Decodes the error message text
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 101;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 124;
                    break;
            }
            // Each char is XORed with 12 combined with a mask that repeats every seven positions.
            chars[index] = (char) (chars[index] ^ (12 ^ mask));
        }
        errorMessage = new String(chars).intern();
    }
}
