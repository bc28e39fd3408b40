/*
 * Immutable display attributes for a terminal cell, shared through a static cache. getInstance
 * folds the four flags and both colours into an int with computeHash. It returns the object cached
 * under that int, creating and storing one on the first request. The no-argument form requests
 * plain white on black.
 */
package com.elrorio.inet.terminal;

import java.awt.Color;
import java.util.HashMap;

public class CellAttributes {
    /**
     * Maps an Integer hash to its CellAttributes; the shown code only adds entries and never
     * removes them.
     */
    private static final HashMap cache = new HashMap();
    private final boolean bold;
    private final boolean underscored;
    private final boolean blinked;
    private final boolean reversed;
    private final Color fgColor;
    private final Color bkColor;

    // Flags contribute 0 when set and 1 when clear.
    private static int computeHash(boolean bold, boolean uscored, boolean blinked, boolean reversed, Color fgColor, Color bkColor) {
        boolean disabled = Terminal.disabled;
        // Uses 17/37 mixing: before each field is added, the running value is multiplied by 37.
        // With all flags false and colour hashes f and b, the result is
        // ((((((17*37+1)*37+1)*37+1)*37+1)*37+f)*37+b, wrapping on int overflow.
        int hash = 17;
        hash *= 37;
        int bit = bold ? 1 : 0;
        if (!disabled) {
            bit = bit != 0 ? 0 : 1;
        }

        hash += bit;
        hash *= 37;
        bit = uscored ? 1 : 0;
        if (!disabled) {
            bit = bit != 0 ? 0 : 1;
        }

        hash += bit;
        hash *= 37;
        bit = blinked ? 1 : 0;
        if (!disabled) {
            bit = bit != 0 ? 0 : 1;
        }

        hash += bit;
        hash *= 37;
        bit = reversed ? 1 : 0;
        if (!disabled) {
            bit = bit != 0 ? 0 : 1;
        }

        hash += bit;
        hash *= 37;
        // A null colour throws NullPointerException here, before the constructor's own null check
        // is reached.
        hash += fgColor.hashCode();
        hash *= 37;
        hash += bkColor.hashCode();
        return hash;
    }

    public static CellAttributes getInstance(boolean bold, boolean uscored, boolean blinked, boolean reversed, Color fgColor, Color bkColor) {
        Integer key = new Integer(computeHash(bold, uscored, blinked, reversed, fgColor, bkColor));
        HashMap map = cache;
        Integer lookupKey = key;
        if (!Terminal.disabled) {
            // On a miss, the new instance is stored and returned. On a hit, the earlier instance
            // is returned, so repeated arguments yield the same object.
            if (!map.containsKey(key)) {
                CellAttributes attributes = new CellAttributes(bold, uscored, blinked, reversed, fgColor, bkColor);
                cache.put(key, attributes);
                return attributes;
            }

            map = cache;
            lookupKey = key;
        }

        return (CellAttributes) map.get(lookupKey);
    }

    public static CellAttributes getInstance() {
        // Fresh Color objects still hit the same cache entry, because Color.hashCode depends only
        // on the colour value.
        return getInstance(false, false, false, false, new Color(255, 255, 255), new Color(0, 0, 0));
    }

    private CellAttributes(boolean bold, boolean uscored, boolean blinked, boolean reversed, Color fgColor, Color bkColor) {
        Color color = fgColor;
        // Both colours must be non-null; if either is null, NullPointerException is thrown with
        // the decoded message.
        if (!Terminal.disabled) {
            if (fgColor == null) {
                throw new NullPointerException(message);
            }

            color = bkColor;
        }

        if (color != null) {
            this.bold = bold;
            this.underscored = uscored;
            this.blinked = blinked;
            this.reversed = reversed;
            this.fgColor = fgColor;
            this.bkColor = bkColor;
        } else {
            throw new NullPointerException(message);
        }
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isUnderscored() {
        return this.underscored;
    }

    public boolean isBlinked() {
        return this.blinked;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public Color getFgColor() {
        return this.fgColor;
    }

    public Color getBkColor() {
        return this.bkColor;
    }

    private static String message;

    // Decodes the error message.
    static {
        // The message is made by XORing each character with a key chosen by its index modulo 5 and
        // interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            short key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 38;
                    break;
            }

            target[index] = (char) (c ^ key);
        }

        message = (new String(buffer)).intern();
    }
}
