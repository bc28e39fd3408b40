/*
 * Static string helpers: charset conversion by name, null and blank checks, and splitting into
 * tokens.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers of the client library: charset conversion, presence checks and tokenizing.
 */
public final class Flags {

    private Flags() {
    }

    public static byte[] toBytes(String text, String charsetName) throws UnsupportedEncodingException {
        return text.getBytes(charsetName);
    }

    public static String fromBytes(byte[] bytes, String charsetName) throws UnsupportedEncodingException {
        return new String(bytes, charsetName);
    }

    public static boolean hasValue(String text) {
        return text != null && text.length() > 0;
    }

    public static boolean hasText(String text) {
        // Trims first, so "  " gives false here while hasValue gives true.
        return text != null && text.trim().length() > 0;
    }

    public static String[] split(String text, String delimiters, boolean returnDelimiters) {
        List<String> tokens = new ArrayList<String>();
        // Runs of delimiters yield no empty tokens. For example, "a,,b" with "," gives {"a","b"},
        // and with returnDelimiters true it gives {"a",",",",","b"}.
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters, returnDelimiters);
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens.toArray(new String[tokens.size()]);
    }
}
