/*
 * Holds one public string constant that is decoded once when the class is initialized. The private
 * constructor keeps the class from being instantiated.
 */
package com.elrorio.inet.mft.security;

public class SecurityConstants {

    public static final String value = decodeString(toCharArrayXor(""));

    private SecurityConstants() {
    }

    /**
     * A one-character input is xored with 118 first, and longer inputs pass through unchanged.
     */
    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 118);
        }
        return chars;
    }

    // xors each char with a key that repeats every five positions
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 1;
                    break;
                case 1:
                    chars[i] ^= 12;
                    break;
                case 2:
                    chars[i] ^= 115;
                    break;
                case 3:
                    chars[i] ^= 95;
                    break;
                default:
                    chars[i] ^= 118;
            }
        }

        return new String(chars).intern();
    }
    
}
