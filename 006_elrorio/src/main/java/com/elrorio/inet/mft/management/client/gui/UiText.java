/*
 * Holds a fixed set of public text constants. Each one is made once during class initialization by
 * passing a literal through decodeChars and then decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

public class UiText {

    /**
     * Constants are set in declaration order when the class initializes and never change after
     * that.
     */
    public static final String textA = decodeString(decodeChars(""));
    public static final String textB = decodeString(decodeChars(""));
    public static final String textC = decodeString(decodeChars(""));
    public static final String textD = decodeString(decodeChars(""));
    public static final String textE = decodeString(decodeChars(""));
    public static final String textF = decodeString(decodeChars(""));
    public static final String textG = decodeString(decodeChars(""));
    public static final String textH = decodeString(decodeChars(""));
    public static final String textI = decodeString(decodeChars(""));
    public static final String textJ = decodeString(decodeChars(""));
    public static final String textK = decodeString(decodeChars(""));
    public static final String textL = decodeString(decodeChars(""));

    /**
     * A private constructor means the class is never instantiated; it only holds constants.
     */
    private UiText() {
    };

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs; longer arrays
        // are returned unchanged.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x61);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a 5-byte repeating key.
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0
                    ? i % 5 != 1
                        ? i % 5 != 2
                            ? i % 5 != 3 ? 97 : 7
                            : 66
                        : 7
                    : 44));
        }
        // intern returns the pooled instance, so equal texts here share one String object.
        return new String(chars).intern();
    }
}
