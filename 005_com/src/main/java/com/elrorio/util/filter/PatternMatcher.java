/*
 * Adapts a compiled java.util.regex Pattern to StringMatcher and requires the whole value to
 * match. toString shows the pattern's text between a decoded prefix and a closing brace.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class PatternMatcher implements StringMatcher {

    private final Pattern pattern;
    private static final String PREFIX = decode("");

    // Restores the text of an encoded constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by index modulo 5, and applying the same XOR
            // twice gives the input back.
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public PatternMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean matches(String value) {
        // matches() needs the entire input to fit, so the pattern a.c accepts abc but not xabc,
        // unlike find().
        return pattern.matcher(value).matches();
    }

    @Override
    public String toString() {
        return PREFIX + pattern + '}';
    }
}
