/*
 * Holds one limit on connections per address, stored as an int. The no-argument constructor leaves
 * it at 0, and getValue reports DEFAULT_VALUE, 1000, until a value above zero is set. The int
 * constructor calls setValue, which stores its argument only after Assert.greater against zero
 * returns.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxIPConnectionsServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_VALUE = 1000;
    private int value;
    /**
     * STRINGS[1] is the check message for setValue, and STRINGS[0] is what toString returns.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public MaxIPConnectionsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxIPConnectionsServiceDescriptor() {}

    public int getValue() {
        // Any stored value of zero or below reads as 1000, so the getter never reports zero or a
        // negative value.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        Assert.greater(value, 0L, STRINGS[1]);
        this.value = value;
    }

    public String toString() {
        return STRINGS[0];
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed with 0x5b here, before decode applies its
            // position key.
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal constants share a single pooled String.
        return new String(chars).intern();
    }
}
