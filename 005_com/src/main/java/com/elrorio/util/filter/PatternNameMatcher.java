/*
 * Matches names against a compiled java.util.regex.Pattern, requiring the whole name to match
 * rather than any substring.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class PatternNameMatcher implements NameMatcher {

    private static final String TO_STRING_PREFIX = decode("");

    private final Pattern pattern;

    public PatternNameMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean matches2(String name) {
        // Matcher.matches anchors at both ends: the pattern a.c accepts "abc" but rejects "xabc",
        // which find would accept.
        return pattern.matcher(name).matches();
    }

    @Override
    public String toString() {
        // Appends the pattern's source text between the prefix and the closing brace.
        return TO_STRING_PREFIX+pattern+'}';
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five, so index 0 and index 5 use the same key.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
