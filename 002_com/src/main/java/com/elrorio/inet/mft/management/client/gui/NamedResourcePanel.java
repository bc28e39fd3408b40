/*
 * A TitledPanel whose only addition is a fixed title constant passed to the superclass
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

public class NamedResourcePanel extends TitledPanel {

    private static final String resourceName = decode(prepare(""));

    public NamedResourcePanel() {
        super(resourceName);
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 3 uses
     * key 77, the same as index 0.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
