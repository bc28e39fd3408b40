/*
 * Adapts a TextPattern to StringMatcher by delegating each test to it. The String constructor
 * first builds the TextPattern from source text. toString wraps the pattern's text between a
 * decoded prefix and a closing brace.
 */
package com.elrorio.util.filter;

import com.elrorio.util.TextPattern;

public class TextPatternMatcher implements StringMatcher {

    private final TextPattern matcher;
    private static final String PREFIX = decode("");

    // Restores the text of an encoded constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key chosen by its index modulo 5, and the first key
            // returns at index 5.
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public TextPatternMatcher(TextPattern matcher) {
        this.matcher = matcher;
    }

    public TextPatternMatcher(String source) {
        this(new TextPattern(source));
    }

    @Override
    public boolean matches(String value) {
        // The result comes straight from TextPattern.matches, and nothing is checked here.
        return matcher.matches(value);
    }

    @Override
    public String toString() {
        return PREFIX + matcher + '}';
    }
}
