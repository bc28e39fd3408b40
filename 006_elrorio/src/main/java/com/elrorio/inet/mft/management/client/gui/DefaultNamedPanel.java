/*
 * Cell renderer that passes a fixed name, restored once when the class loads, to the
 * ClassCellRenderer constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

class DefaultNamedPanel extends ClassCellRenderer {
    private static final String defaultName = unmask(toMaskedChars(""));

    public DefaultNamedPanel() {
        super(defaultName);
    }

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 31);
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result so
     * equal names share one instance.
     */
    private static String unmask(char[] chars) {
        char key;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 'V';
                    break;
                case 1:
                    key = 'L';
                    break;
                case 2:
                    key = '%';
                    break;
                case 3:
                    key = ']';
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
