/*
 * Holds one public text constant, computed when the class initializes by passing a literal through
 * prepare and then decode. The private constructor stops instantiation, so the class serves only
 * as a holder for that constant.
 */
package com.elrorio.inet.mft.security;

public class SecurityConstants {

    public static final String DEFAULT_TEXT = decode(prepare(""));

    private SecurityConstants() {
    }

    // XOR-decodes a string constant of this class
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only one-character input gets this extra mask; longer input passes to decode
            // unchanged.
            chars[0] ^= 0x48;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char is XORed with a key picked by its index modulo 5, and the resulting String
            // is interned.
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
