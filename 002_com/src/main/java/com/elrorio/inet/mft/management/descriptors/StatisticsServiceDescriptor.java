/*
 * Descriptor for the statistics service, carrying no settings. Its only behaviour is toString,
 * which returns a text built once at class load by passing a string through toMaskedChars and then
 * unmask.
 */
package com.elrorio.inet.mft.management.descriptors;

/**
 * This class represents the <i>statistics service</i> descriptor. It does not define any properties.
 */
public class StatisticsServiceDescriptor implements ServiceDescriptor {

    private static final String description;

    static {
        description = unmask(
             toMaskedChars("")
        );
    }

    public String toString() {
        return description;
    }

    private static char[] toMaskedChars(String first) {
        char[] result = first.toCharArray();
        // Alters only a one-character input; other lengths pass through unchanged.
        if (result.length == 1) result[0] ^= 91;
        return result;
    }

    private static String unmask(char[] masked) {
        char[] result;
        int length;
        int i;
        // Each character is XORed with a key picked by its index modulo 5.
        for (result = masked, length = masked.length, i = 0; length > i; i++) {
            result[i] = (char) (result[i] ^ (i % 5 != 0 ?
                                             i % 5 != 1 ?
                                             i % 5 != 2 ?
                                             i % 5 != 3 ?
                                                     91 : 34 : 70 : 53 : 14));
        }
        return new String(result).intern();
    }
}
