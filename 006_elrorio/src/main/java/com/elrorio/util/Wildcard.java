/*
 * Tests names against the pattern by walking text and pattern together. A '*' tries every split of
 * the remaining text by recursion, other characters must match one by one, and the whole text must
 * be used up.
 */
package com.elrorio.util;

/**
 * A name pattern with the wildcards '*' (any characters) and '?' (one character).
 */
public final class Wildcard {

    private final String wildcard;

    public Wildcard(String wildcard) {
        Assert.notNull(wildcard);
        this.wildcard = wildcard;
    }

    public static boolean isWildcard(String text) {
        return text != null && (text.indexOf('*') >= 0 || text.indexOf('?') >= 0);
    }

    public String getWildcard() {
        return wildcard;
    }

    public boolean matches(String text) {
        return matches(text, 0, 0);
    }

    private boolean matches(String text, int t, int w) {
        while (w < wildcard.length()) {
            char c = wildcard.charAt(w);
            if (c == '*') {
                // i runs up to text.length(), so '*' may match nothing: "a*" matches "a". With
                // several stars the tries can multiply.
                for (int i = t; i <= text.length(); i++)
                    if (matches(text, i, w + 1))
                        return true;
                return false;
            }
            // '?' takes exactly one character, so "a?" fails on "a"; other characters compare
            // case-sensitively.
            if (t >= text.length() || (c != '?' && c != text.charAt(t)))
                return false;
            t++;
            w++;
        }
        // Pattern used up: a match only when the text is too, so "ab" fails on "abc".
        return t == text.length();
    }

    /**
     * Equal by pattern text, consistent with hashCode.
     */
    public boolean equals(Object o) {
        return o instanceof Wildcard && wildcard.equals(((Wildcard) o).wildcard);
    }

    public int hashCode() {
        return wildcard.hashCode();
    }

    public String toString() {
        return wildcard;
    }
}
