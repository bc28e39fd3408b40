/*
 * Wraps String encoding and decoding by charset name, turning the checked
 * UnsupportedEncodingException into an unchecked IllegalArgumentException that keeps the original
 * as its cause.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * Converts between strings and bytes in a named charset; an unknown charset is an argument error.
 */
public final class CharsetUtils {

    private CharsetUtils() {
    }

    public static byte[] getBytes(String text, String charset) {
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    public static String newString(byte[] bytes, String charset) {
        // Decodes the whole array. A null array throws NullPointerException when its length is
        // read.
        return newString(bytes, 0, bytes.length, charset);
    }

    public static String newString(byte[] bytes, int offset, int length, String charset) {
        try {
            return new String(bytes, offset, length, charset);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }
}
