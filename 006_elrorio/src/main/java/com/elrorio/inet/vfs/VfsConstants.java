/*
 * Holds three public string constants computed once in a static initializer from toChars and
 * decode. The protected constructor limits construction to subclasses and same-package code.
 */
package com.elrorio.inet.vfs;

public class VfsConstants {
    public static final String FIRST;
    public static final String SECOND;
    public static final String THIRD;

    protected VfsConstants() {
    }

    static {
        // The constants are assigned in order FIRST, SECOND, THIRD; each call works on its own new
        // char array, so the results share no buffer.
        FIRST = decode(toChars(""));
        SECOND = decode(toChars(""));
        THIRD = decode(toChars(""));
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        // For example, index 7 gives 7 % 5 = 2, so it is XORed with 122; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
