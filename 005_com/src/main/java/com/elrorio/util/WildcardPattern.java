/*
 * Holds a pattern in which * stands for a run of characters and ? for exactly one. toRegex turns a
 * pattern into a regular expression anchored at both ends, with a set of regex metacharacters
 * escaped. matches instead tests a string directly by recursion in matchFrom, without building a
 * regex. Equality, hashing and toString all rest on the pattern text alone.
 */
package com.elrorio.util;

import java.io.Serializable;

public class WildcardPattern implements Serializable {
    public static final char STAR_CHAR = 42;
    public static final String STAR_STRING = "*";
    public static final char QUESTION_CHAR = 63;
    public static final String QUESTION_STRING = "?";
    private String pattern;
    private static final String starRegex;

    public static boolean hasWildcards(String str) {
        return str.contains("*") || str.contains("?");
    }

    /**
     * For example, "a.b?" becomes "^a\.b.$": the dot is escaped and ? becomes a one-character dot.
     */
    public static String toRegex(String pattern) {
        StringBuilder buf = new StringBuilder(pattern.length());
        buf.append('^');
        int i = 0;

        for (int l = pattern.length(); i < l; ++i) {
            char ch = pattern.charAt(i);
            switch (ch) {
                case '*':
                    buf.append(starRegex);
                    break;
                case '.':
                case '\\':
                case '^':
                case '$':
                case '|':
                case '(':
                case ')':
                case '[':
                case ']':
                case '{':
                case '}':
                    buf.append("\\");
                    buf.append(ch);
                    break;
                case '?':
                    buf.append(".");
                    break;
                default:
                    buf.append(ch);
            }
        }

        buf.append('$');
        return buf.toString();
    }

    public WildcardPattern(String pattern) {
        ArgChecks.checkNotEmpty(pattern);
        this.pattern = pattern;
    }

    public String getPattern() {
        return this.pattern;
    }

    public boolean matches(String s) {
        ArgChecks.checkNotNull((Object) s);
        return this.matchFrom(s, 0, this.pattern, 0);
    }

    /**
     * A literal or ? moves both indexes on by one and recurses; the match succeeds when pattern
     * and input run out together.
     */
    private boolean matchFrom(String s, int sIdx, String pat, int patIdx) {
        if (patIdx >= pat.length()) {
            return sIdx >= s.length();
        } else if (sIdx >= s.length()) {
            // Once the input is used up, the result depends only on whether the next pattern
            // character is a star.
            return pat.charAt(patIdx) == '*';
        } else {
            char patChar = pat.charAt(patIdx);
            switch (patChar) {
                case '?':
                    ++sIdx;
                    ++patIdx;
                    return this.matchFrom(s, sIdx, pat, patIdx);
                // A star at the end of the pattern matches whatever is left. Otherwise it tries
                // each later spot in s holding the character after the star. For "*.txt" on
                // "a.b.txt", the dot at index 1 fails at "b" against "t", and index 3 matches.
                case '*':
                    ++patIdx;
                    if (patIdx >= pat.length()) {
                        return true;
                    }

                    char nextChar = pat.charAt(patIdx);
                    int firstIdx = s.indexOf(nextChar, sIdx);

                    while (firstIdx != -1) {
                        boolean matchForward = this.matchFrom(s, firstIdx, pat, patIdx);
                        if (matchForward) {
                            return true;
                        }
                        firstIdx = s.indexOf(nextChar, firstIdx + 1);
                    }

                    return false;
                default:
                    // The comparison is exact, so letter case matters.
                    if (patChar != s.charAt(sIdx)) {
                        return false;
                    } else {
                        ++sIdx;
                        ++patIdx;
                        boolean result = this.matchFrom(s, sIdx, pat, patIdx);
                        return result;
                    }
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (this.getClass() != other.getClass()) {
            return false;
        } else {
            WildcardPattern that = (WildcardPattern) other;
            return this.pattern.equals(that.pattern);
        }
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since both use only the pattern text.
        return this.pattern.hashCode();
    }

    @Override
    public String toString() {
        return this.pattern;
    }

    static {
        String s = "".intern();
        int l = (s = new String(s.toCharArray())).length();
        char[] ch = s.toCharArray();

        for (int i = 0; i < l; ++i) {
            switch (i % 5) {
                case 0:
                    ch[i] ^= 'e';
                    break;
                case 1:
                    ch[i] ^= 18;
                    break;
                case 2:
                    ch[i] ^= 57;
                    break;
                case 3:
                    ch[i] ^= 39;
                    break;
                default:
                    ch[i] ^= 61;
            }
        }

        s = (new String(ch)).intern();
        starRegex = s;
    }
}
