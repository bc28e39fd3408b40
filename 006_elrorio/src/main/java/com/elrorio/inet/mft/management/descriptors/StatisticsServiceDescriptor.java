/*
 * Identifies the statistics service among the service descriptors; it carries no state, and its
 * only behaviour is a toString that returns a text decoded once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor implements ServiceDescriptor {
    /**
     * Decoded once at class initialisation, so every toString call returns the same interned
     * instance.
     */
    private static final String text = decode(toChars(""));

    public String toString() {
        return text;
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 88; return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // 88 applies where i % 5 == 4; positions 0 through 3 use 7, 61, 104 and 60.
            char c = 88;
            switch (i % 5) {
                case 0:
                    c = 7;
                    break;
                case 1:
                    c = 61;
                    break;
                case 2:
                    c = 104;
                    break;
                case 3:
                    c = 60;
                    break;
            }

            chars[i] = (char)(chars[i] ^ c);
        }

        return new String(chars).intern();
    }
}
