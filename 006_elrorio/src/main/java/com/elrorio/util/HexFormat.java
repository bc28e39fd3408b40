/*
 * Turns bytes into lowercase hex text, two digits a byte, and parses such text back. The instance
 * methods call the static ones, and the one-argument forms cover the whole array.
 */
package com.elrorio.util;

/**
 * Hexadecimal text of byte data, two digits a byte.
 */
public class HexFormat {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public String format(byte[] data) {
        return formatData(data);
    }

    public String format(byte[] data, int offset, int length) {
        return formatData(data, offset, length);
    }

    public static String formatData(byte[] data) {
        return formatData(data, 0, data.length);
    }

    public static String formatData(byte[] data, int offset, int length) {
        StringBuffer result = new StringBuffer(length * 2);
        // High digit first: masking after the shift drops the sign bits, so byte -1 (0xff) gives
        // index 15 twice, "ff".
        for (int i = offset; i < offset + length; i++)
            result.append(DIGITS[(data[i] >> 4) & 15]).append(DIGITS[data[i] & 15]);
        return result.toString();
    }

    public static byte[] parseData(String text) {
        // Odd length throws with the text as message, so "abc" fails before any pair is read.
        if (text.length() % 2 != 0)
            throw new IllegalArgumentException(text);
        byte[] data = new byte[text.length() / 2];
        // Each pair is read as a base-16 int and cast to byte, so "ff" gives 255 and then -1.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return data;
    }
}
