/*
 * Pairs a prefix string with a value string. parse picks a prefix found at a given position and
 * takes the text after it up to a delimiter. setValue normalizes the value according to which
 * prefix the instance holds, and toString joins prefix, value and a trailing literal. Assertions
 * guard against null arguments, an out-of-range start position and tab characters.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

class TaggedValue {
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String prefix;
    private String value;

    //~ Constructors ---------------------------------------------------------------------------------------------------
    public static TaggedValue parse(String string, int start) {
        Assert.notNull(string);
        // Start may equal the string's length, since the range is inclusive at both ends.
        Assert.inRangeInclusive(start, 0L, string.length(), strings[3]);
        Assert.less(start, string.indexOf("", start), strings[2]);
        String prefix = "";
        String value;
        // The prefix tests run in order, and the first one that matches at start sets prefix.
        if (string.startsWith("", start)) {
            prefix = "";
        } else if (string.startsWith("", start)) {
            prefix = "";
        } else if (string.startsWith("", start)) {
            prefix = "";
        } else if (string.startsWith("", start)) {
            prefix = "";
        } else if (string.startsWith("", start)) {
            prefix = "";
        } else if (string.startsWith(strings[0], start)) {
            prefix = strings[0];
        }
        // Start is advanced past the chosen prefix so the value begins right after it.
        start += prefix.length();
        // The value runs from the end of the prefix up to the delimiter index found from that
        // point.
        value = string.substring(start, string.indexOf("", start));
        return new TaggedValue(prefix, value);
    }

    /**
     * Prefix must be assigned before setValue, because setValue chooses its branch by prefix.
     */
    public TaggedValue(String prefix, String value) {
        Assert.notNull(prefix);
        Assert.notNull(value);
        this.prefix = prefix;
        setValue(value);
    }

    /**
     * The number becomes decimal text, so 42 becomes "42", and is then normalized like any other
     * value.
     */
    public TaggedValue(String prefix, long number) {
        this(prefix, Long.toString(number));
    }

    public TaggedValue(String prefix) {
        this(prefix, "");
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getPrefix() {
        return prefix;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // A value containing a tab fails here before anything is assigned. A null value throws
        // NullPointerException from indexOf.
        Assert.isTrue(value.indexOf("\t") == -1, strings[1]);
        // Prefixes are compared by reference, so a branch matches only the identical String
        // instance, such as an interned literal or table entry, and not an equal string built at
        // runtime.
        if ((prefix == "") || (prefix == "")) {
            this.value = "";
        } else if (prefix == strings[0]) {
            // Only the first three characters are kept, so "abcdef" becomes "abc". A shorter value
            // throws StringIndexOutOfBoundsException.
            this.value = value.substring(0, 3);
        } else if (prefix == "") {
            this.value = value;
        } else {
            // In the remaining case, the value must parse as a long and is re-rendered, so "007"
            // becomes "7". Non-numeric text throws NumberFormatException.
            this.value = Long.valueOf(value).toString();
        }
    }

    public String toString() {
        return new StringBuffer()
                .append(prefix)
                .append(value)
                .append("")
                .toString();
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
    };

    /**
     * Only a one-character input gets the extra XOR with 0x52.
     */
    private static char[] stringToChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x52;
        }
        return temp;
    }

    private static String charsToString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // The key cycles through five constants by index modulo 5. For example, index 2 uses
            // 0x07.
            temp[i] ^= (i % 5 == 0) ?
                    0x00000043 :
                    (i % 5 == 1) ?
                            0x00000078 :
                            (i % 5 == 2) ?
                                    0x00000007 :
                                    (i % 5 == 3) ?
                                            0x00000037 :
                                            0x00000052;
        }
        return new String(temp).intern();
    }
}
