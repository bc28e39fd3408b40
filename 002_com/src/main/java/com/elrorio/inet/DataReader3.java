package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader3 {
    private static final String charset;

    private final DataInputStream input;

    public DataReader3(InputStream input) {
        Assert.notNull(input);
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readByteArray() throws IOException {
        try {
            byte[] bytes = new byte[readInt()];
            input.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            throw new IOException(lengthErrorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(lengthErrorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readByteArray(), charset);
    }

    public BigInteger readBigInteger() throws IOException {
        byte[] bytes = readByteArray();
        return new BigInteger(toPositiveBytes(bytes));
    }

    private byte[] toPositiveBytes(byte[] bytes) {
        if (bytes[0] >= 0)
            return bytes;
        byte[] positive = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, positive, 1, bytes.length);
        return positive;
    }

    private static final String lengthErrorMessage;

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x56;
        return chars;
    }

    // Reverses the XOR mask applied to embedded strings.
    private static String unmaskString(char[] chars) {
        int length = 0;
        length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ "<\u0005\u0004SV"
                    .charAt(i % "<\u0005\u0004SV".length()));
        }
        return new String(chars).intern();
    }

    static {
        lengthErrorMessage = unmaskString(toMaskedChars(""));
        charset = unmaskString(toMaskedChars(""));
    }
}
