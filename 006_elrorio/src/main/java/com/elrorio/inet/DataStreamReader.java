package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Utility-class for reading java primitive types from input stream.
 */
public class DataStreamReader {

    private static final String ioErrorMessage = decodeString(toChars(""));
    private static final String charset = decodeString(toChars(""));

    private final DataInputStream stream;

    public DataStreamReader(InputStream stream) {
        Assert.notNull(stream);
        this.stream = new DataInputStream(stream);
    }

    public int readInt() throws IOException {
        return stream.readInt();
    }

    public byte[] readBytes() throws IOException {
        try {
            int size = stream.readInt();
            byte[] bytes = new byte[size];
            stream.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            throw new IOException(ioErrorMessage);
        } catch (OutOfMemoryError ex) {
            throw new IOException(ioErrorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readBytes(), charset);
    }

    public BigInteger readBigInteger() throws IOException {
        int bits = readInt();
        int size = (bits + 7) / 8;
        if (size == 0) {
            return new BigInteger(new byte[1]);
        }
        try {
            byte[] bytes = new byte[size];
            stream.readFully(bytes);
            return new BigInteger(padPositive(bytes));
        } catch (NegativeArraySizeException e) {
            throw new IOException(ioErrorMessage);
        } catch (OutOfMemoryError ex) {
            throw new IOException(ioErrorMessage);
        }
    }

    private byte[] padPositive(byte[] bytes) {
        if (bytes.length < 1 || bytes[0] >= 0) {
            return bytes;
        }
        byte[] padded = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, padded, 1, bytes.length);
        return padded;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings shorter than two characters get their first character masked once more
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 1:
                    key = 0x29;
                    break;
                case 2:
                    key = 0x06;
                    break;
                case 3:
                    key = 0x11;
                    break;
                case 4:
                    key = 0x41;
                    break;
                default:
                    key = 0x7B;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
