/*
 * Wraps the String charset constructors and getBytes in static helpers, and adds simple emptiness
 * tests and a tokenizer-based split.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Conversions between strings and bytes in a named charset, and small string tests.
 */
public final class ByteStrings {

    private ByteStrings() {
    }

    public static byte[] getBytes(String text, String charsetName) throws UnsupportedEncodingException {
        // An unknown charset name throws UnsupportedEncodingException, and a null text throws
        // NullPointerException.
        return text.getBytes(charsetName);
    }

    public static String newString(byte[] bytes, String charsetName) throws UnsupportedEncodingException {
        return new String(bytes, charsetName);
    }

    public static String newString(byte[] bytes, int offset, int length, String charsetName) throws UnsupportedEncodingException {
        return new String(bytes, offset, length, charsetName);
    }

    public static String decode(byte[] bytes, String charsetName) throws UnsupportedEncodingException {
        return newString(bytes, charsetName);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static boolean hasText(String text) {
        // Trims first, so a text of only spaces or control characters counts as having no text,
        // while isNotEmpty would accept it.
        return text != null && text.trim().length() > 0;
    }

    /** Splits {@code text} at any of the {@code delimiters} characters. */
    public static String[] split(String text, String delimiters, boolean returnDelimiters) {
        List<String> tokens = new ArrayList<String>();
        // StringTokenizer skips empty pieces. "a,,b" split at "," gives a and b, or a, ",", ",", b
        // when delimiters are returned.
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters, returnDelimiters);
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens.toArray(new String[tokens.size()]);
    }
}
