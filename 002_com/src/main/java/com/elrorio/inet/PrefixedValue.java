/*
 * Keeps a prefix and a value text, and normalizes the value according to its prefix. parse reads
 * one prefix and value from a string at a given position and builds an instance through the
 * constructor, so setValue's rules apply there too.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

class PrefixedValue {
    private String prefix;
    private String value;
    private static final String[] messages = {decodeString(""),
            decodeString(""),
            decodeString(""), decodeString("")};

    /**
     * start must lie between 0 and s.length() inclusive, and the terminator searched from start
     * must occur after it. Candidate prefixes are tried in order, and the first that matches at
     * start wins; the value runs from the end of that prefix up to the next terminator.
     */
    public static PrefixedValue parse(String s, int start) {
        Assert.notNull(s);
        Assert.inRangeInclusive(start, 0L, s.length(), messages[1]);
        Assert.less(start, s.indexOf("", start), messages[0]);
        String prefix = "";
        String val = "";
        if (s.startsWith("", start))
            prefix = "";
        else if (s.startsWith("", start))
            prefix = "";
        else if (s.startsWith("", start))
            prefix = "";
        else if (s.startsWith("", start))
            prefix = "";
        else if (s.startsWith("", start))
            prefix = "";
        else if (s.startsWith(messages[2], start))
            prefix = messages[2];
        start += prefix.length();
        val = s.substring(start, s.indexOf("", start));
        return new PrefixedValue(prefix, val);
    }

    public PrefixedValue(String prefix, String val) {
        Assert.notNull(prefix);
        Assert.notNull(val);
        this.prefix = prefix;
        setValue(val);
    }

    public PrefixedValue(String prefix, long val) {
        this(prefix, Long.toString(val));
    }

    public PrefixedValue(String prefix) {
        this(prefix, "");
    }

    public String getPrefix() {
        return prefix;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String s) {
        // Rejects any value containing a tab.
        Assert.isTrue(s.indexOf("\t") == -1, messages[3]);
        // Prefixes are compared by reference with ==. This works for string literals and the
        // interned texts, which share instances; an equal prefix built some other way falls
        // through to the numeric branch.
        if (prefix == "" || prefix == "") {
            value = "";
        } else if (prefix == messages[2]) {
            // The value is cut to its first three characters; a shorter value makes substring
            // throw StringIndexOutOfBoundsException.
            value = s.substring(0, 3);
        } else if (prefix == "") {
            value = s;
        } else {
            // Other prefixes take a whole number: "007" is parsed to 7 and stored as "7", and
            // non-numeric text throws NumberFormatException.
            value = Long.valueOf(s).toString();
        }
    }

    public String toString() {
        return (new StringBuffer()).append(prefix).append(value).append("").toString();
    }

    private static String decodeString(String str) {
        char cArray[] = str.toCharArray();
        if (cArray.length == 1)
            cArray[0] ^= 0x53;
        for (int caret = 0, len = cArray.length; len > caret; caret++) {
            short keys = 60;
            switch (caret % 5) {
                case 0:
                    keys = 60;
                    break;

                case 1:
                    keys = 34;
                    break;

                case 2:
                    keys = 84;
                    break;

                case 3:
                    keys = 124;
                    break;

                default:
                    keys = 83;
                    break;
            }
            cArray[caret] ^= keys;
        }

        String res = (new String(cArray)).intern();
        return res;
    }
}
