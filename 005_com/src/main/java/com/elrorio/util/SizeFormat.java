/*
 * Formats a byte count as a decimal number followed by a unit name, choosing the unit through
 * SizeUnit.valueOf and dividing the size by that unit's factor. The static initializer fills
 * patterns with two DecimalFormat patterns before any call. One pattern serves sizes whose unit
 * factor is 1 and the other serves every larger unit, while the second method lets the caller
 * supply a pattern.
 */
package com.elrorio.util;

import java.text.DecimalFormat;

public class SizeFormat {

    private static final String[] patterns;

    static {
        String[] decoded = new String[2];
        // Fills both pattern slots from one packed sequence; the returned count is not needed
        // because nothing else is appended.
        decodeStrings("", '\b', 111, decoded, 0);
        patterns = decoded;
    }

    // Unpacks length-prefixed strings, each character masked with the key and a position-dependent value
    private static int decodeStrings(String packed, char firstLength, int key, String[] target, int count) {
        // After the first chunk, each chunk is preceded by one character that holds its length,
        // and the loop ends once the index reaches the end of the packed text.
        int length = packed.length();
        int chunkLength = firstLength;
        int index = -1;
        while (true) {
            index++;
            char[] chars = packed.substring(index, Math.min(index + chunkLength, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            chunkLength = packed.charAt(index);
        }
    }

    /**
     * Mask values repeat every seven positions and restart at zero for each unpacked string.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 118;
            case 1:
                return 1;
            case 2:
                return 110;
            case 3:
                return 45;
            case 4:
                return 124;
            case 5:
                return 112;
            default:
                return 25;
        }
    }

    public static String formatSize(double size) {
        final SizeUnit unit = SizeUnit.valueOf(size);
        // Sizes in the unit with factor 1 get their own pattern, and every larger unit uses the
        // other one.
        String pattern = unit.factor == 1 ? patterns[1] : patterns[0];

        // The unit name is joined into the pattern itself, so DecimalFormat prints it after the
        // number; the number shown is size divided by the unit factor.
        return new DecimalFormat(pattern + " " + unit.unit).format(size / unit.factor);
    }

    public static String formatSize(double size, String format) {
        final SizeUnit unit = SizeUnit.valueOf(size);
        // Uses the caller's pattern for every unit, still joined to the chosen unit name with a
        // space.
        return new DecimalFormat(format + " " + unit.unit).format(size / unit.factor);
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private SizeFormat() {
    }
}
