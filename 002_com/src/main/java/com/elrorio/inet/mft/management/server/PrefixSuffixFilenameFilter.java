/*
 * Accepts file names that start with one fixed affix and end with another, ignoring the directory;
 * the affixes are decoded once when the class loads. Instances come only from the package-private
 * constructor that takes an AuditLogStore.
 */
package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixSuffixFilenameFilter implements FilenameFilter {

    private static final String[] affixes = {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    private PrefixSuffixFilenameFilter() {}

    public boolean accept(File dir, String name) {
        // The two tests are independent, so in a short name the prefix and suffix may share
        // characters.
        return
            (name.startsWith(affixes[0])) &&
            (name.endsWith(affixes[1]));
    }

    // Lets the owning class reach the private constructor.
    PrefixSuffixFilenameFilter(AuditLogStore owner) {
        // The owner argument is neither used nor stored.
        this();
    }

    private static char[] toMaskedChars(String text) {
        char maskedText[] = text.toCharArray();
        // A one-character input gets an extra XOR here; longer inputs are unchanged.
        if (maskedText.length == 1)
            maskedText[0] ^= 0x2d;
        return maskedText;
    }

    // Reverses the repeating five-key XOR applied to the string constants.
    private static String unmask(char maskedChars[]) {
        char unmaskedChars[] = maskedChars;
        for (int i = 0; i < unmaskedChars.length; i++) {
            char c = unmaskedChars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;

                case 1:
                    key = 114;
                    break;

                case 2:
                    key = 33;
                    break;

                case 3:
                    key = 94;
                    break;

                default:
                    key = 45;
                    break;
            }
            unmaskedChars[i] = (char) (c ^ key);
        }

        return (new String(unmaskedChars)).intern();
    }
}
