/*
 * Wraps one command-line word together with a parsed flag that options set once they consume it,
 * so later options skip it.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

public class Argument {

    private final String value;
    /**
     * Starts false and is set through setParsed by the option that matches this word or takes it
     * as its value.
     */
    private boolean parsed;

    public Argument(String value) {
        Assert.isValidString(value);
        this.value = value;
        this.parsed = false;
    }

    public String getValue() {
        return value;
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * Setting the flag back to false lets another option match this word again.
     */
    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /**
     * Renders the value, then a separator constant, then strings[2] when parsed or strings[1]
     * otherwise.
     */
    public String toString() {
        return new StringBuffer().append(value)
                .append(strings[0])
                .append(parsed
                ? strings[2]
                : strings[1])
                .toString();
    }

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
