/*
 * Tests file names against a regular expression and shows that expression in toString between a
 * prefix and a closing brace.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class RegexNameFilter implements NameFilter {

    private final Pattern pattern;

    public RegexNameFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    public boolean matches(final String filename) {
        // matches() requires the entire name to match, unlike find(); for example, the pattern
        // .*\.txt accepts a.txt but rejects a.txt.bak.
        return pattern.matcher(filename).matches();
    }

    /**
     * Opening text for toString, set once when the class loads.
     */
    private static final String prefix;

    // XOR-decoded string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    public String toString() {
        // Pattern.toString returns the source regex, so the expression itself appears inside the
        // prefix and the closing brace.
        return prefix + pattern + '}';
    }

}
