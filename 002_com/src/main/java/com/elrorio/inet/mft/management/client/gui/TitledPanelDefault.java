/*
 * TitledPanelDefault is a TitledPanel whose title is the string built by the static initializer.
 */
package com.elrorio.inet.mft.management.client.gui;

class TitledPanelDefault extends TitledPanel {

    private static final String title;

    public TitledPanelDefault() {
        // The static initializer runs before any constructor, so title is already set when it is
        // passed to super.
        super(title);
    }

    // XOR decoding of the string constants

    private static String xorDecode(char[] s) {
        // Each char is XORed with one of five key chars chosen by i % 5, and the result is
        // interned so equal strings share one instance.
        char[] result = new char[s.length];

        for(int i = 0; i < s.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = '$';
                    break;
                case 1:
                    key = '6';
                    break;
                case 2:
                    key = '\u0015';
                    break;
                case 3:
                    key = 's';
                    break;
                default:
                    key = 'o';
            }

            result[i] = (char)(s[i] ^ key);
        }

        return new String(result).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            // A one-char string is XORed here with the default key and again in xorDecode with the
            // index-0 key.
            chars[0] ^= 'o';
        }
        return chars;
    }

    static {
        title = xorDecode(toXorChars(""));
    }
}
