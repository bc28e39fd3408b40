/*
 * Delegates file name tests to a WildcardPattern, which is either supplied directly or built from
 * a wildcard string. toString shows the pattern between a prefix and a closing brace.
 */
package com.elrorio.util.filter;

import com.elrorio.util.WildcardPattern;

public class WildcardNameFilter implements NameFilter {

    /**
     * One pattern instance serves every matches call on this filter.
     */
    private final WildcardPattern matcher;

    public WildcardNameFilter(WildcardPattern matcher) {
        this.matcher = matcher;
    }

    public WildcardNameFilter(String wildcards) {
        // The string form builds its WildcardPattern once, here, and later calls reuse it.
        this(new WildcardPattern(wildcards));
    }

    public boolean matches(String filename) {
        return matcher.matches(filename);
    }

    /**
     * Opening text for toString, computed once when the class loads.
     */
    private static final String prefix;

    // XOR-decoded string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    public String toString() {
        // The middle text comes from WildcardPattern.toString.
        return prefix + matcher + '}';
    }
    
}
