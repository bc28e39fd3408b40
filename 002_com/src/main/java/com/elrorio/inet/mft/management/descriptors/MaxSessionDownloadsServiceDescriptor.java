/*
 * Holds one download limit for each session. The no-argument constructor leaves the value at 0,
 * and getValue reports DEFAULT_VALUE, 1000, until setValue stores something above zero. The int
 * constructor runs setValue, which keeps its argument only after Assert.greater against zero
 * returns.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionDownloadsServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_VALUE = 1000;
    private int value;
    /**
     * The first entry is the setter's check message and the second is the text that toString
     * returns.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public MaxSessionDownloadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionDownloadsServiceDescriptor() {}

    public int getValue() {
        // For example, setting 5 makes this return 5, while the unset field returns 1000.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        Assert.greater(value, 0L, STRINGS[0]);
        this.value = value;
    }

    public String toString() {
        return STRINGS[1];
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character inputs are XORed with 0x59, and decode then applies its
            // index-0 key of 61.
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning means repeated equal constants resolve to one pooled String instance.
        return new String(chars).intern();
    }
}
