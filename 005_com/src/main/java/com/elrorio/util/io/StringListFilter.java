/*
 * Filter that accepts any object whose toString result equals an entry of a given string list.
 */
package com.elrorio.util.io;

import java.util.List;

import com.elrorio.util.function.AbstractFilter;

public class StringListFilter extends AbstractFilter<Object> {

    private final List<String> values;
    /**
     * Prefix used by toString, built once by the static block.
     */
    private static final String prefix;

    // decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Masks cycle every five characters by position, so index 6 (6 % 5 = 1) is XORed with
            // 98.
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }

    public StringListFilter(List<String> values) {
        // The list is kept as given, so later changes to it change what matches.
        this.values = values;
    }

    @Override
    public boolean matches(Object o) {
        // An empty list matches nothing, and a null object throws NullPointerException.
        return values.contains(o.toString());
    }

    @Override
    public String toString() {
        // Appends the list's own string form and a closing brace after the prefix.
        return prefix + values + '}';
    }
}
