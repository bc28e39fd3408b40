/*
 * Immutable name and value pair. Each instance is checked once at construction and never changed.
 * The four shared constants are built through the private constructor with an empty name.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * @exclude Immutable name-value pair.
 */
public final class NamedValue {
    public final static NamedValue FIRST = new NamedValue(xorDecode(toXorChars("")));
    public final static NamedValue SECOND = new NamedValue(xorDecode(toXorChars("")));
    public final static NamedValue THIRD = new NamedValue(xorDecode(toXorChars("")));
    public final static NamedValue FOURTH = new NamedValue(xorDecode(toXorChars("")));


    private String name;
    private String value;


    /**
     * The name only has to be non-null, while the value must pass isValidString. This applies to
     * the constants as well.
     */
    public NamedValue(String argName, String argValue) {
        Assert.notNull(argName);
        Assert.isValidString(argValue);

        this.name = argName;
        this.value = argValue;
    }

    /**
     * Used only by the four constants, which all share the same name.
     */
    private NamedValue(String argValue) {
        this("", argValue);
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("jr3Nk".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
