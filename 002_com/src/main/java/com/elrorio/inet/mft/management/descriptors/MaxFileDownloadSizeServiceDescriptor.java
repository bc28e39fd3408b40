/*
 * Holds a single size limit for each downloaded file. getValue returns DEFAULT_VALUE, 10485760,
 * while the stored value is 0 or below. The one-argument constructor goes through setValue, which
 * stores only after Assert.greater returns. The no-argument constructor leaves the field at 0.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileDownloadSizeServiceDescriptor implements ServiceDescriptor {
    public static final long DEFAULT_VALUE = 10485760;
    private long value;
    /**
     * Index 0 is the setter's check message and index 1 is the toString text.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public MaxFileDownloadSizeServiceDescriptor(long value) {
        setValue(value);
    }

    public MaxFileDownloadSizeServiceDescriptor() {}

    public long getValue() {
        return value > 0L ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, STRINGS[0]);
        this.value = value;
    }

    public String toString() {
        return STRINGS[1];
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed with 0x48 before decode runs on it.
            chars[0] ^= 0x48;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys are chosen by i % 5. Positions 0 and 2 share key 6, and positions 1 and 4 share
            // key 72.
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one pooled object.
        return new String(chars).intern();
    }
}
