/*
 * Provides immutable display attributes for terminal cells: four style flags plus a foreground and
 * a background color. Equal combinations share one object through a static cache. getInstance
 * hashes the six values with computeKey and looks the key up in the cache. It builds and stores a
 * new instance only when the key is absent. The constructor is private, so outside code obtains
 * instances only through getInstance, and the no-argument form requests plain white-on-black
 * attributes.
 */
package com.elrorio.inet.terminal;

import java.awt.Color;
import java.util.HashMap;

public class CellAttributes {
    private final boolean bold;
    private final boolean underscored;
    private final boolean blinked;
    private final boolean reversed;
    private final Color fgColor;
    private final Color bkColor;

    //Message of the exception thrown when a color is missing.
    private static final String nullColorMessage = decode("");

    //Shared instances, keyed by the hash of their attributes.
    private static final HashMap instances = new HashMap();

    /**
     * Each step multiplies the running key by 37 and adds the next value, so field order changes
     * the result. Flags add 0 or 1 and colors add their hashCode, and int overflow wraps silently.
     * With all four flags false, the key before the colors is 17 * 37^4 = 31860737.
     */
    static private int computeKey(boolean bold, boolean underscored, boolean blinked, boolean reversed, Color fgColor, Color bkColor) {
        int key=17;

        key=37*key+(bold ? 1 : 0);
        key=37*key+(underscored ? 1 : 0);
        key=37*key+(blinked ? 1 : 0);
        key=37*key+(reversed ? 1 : 0);
        key=37*key+fgColor.hashCode();
        key=37*key+bkColor.hashCode();

        return key;
    }

    static public CellAttributes getInstance(boolean bold, boolean underscored, boolean blinked, boolean reversed, Color fgColor, Color bkColor) {
        CellAttributes attributes;
        // The key is boxed because the raw HashMap stores objects.
        Integer key = new Integer(computeKey(bold, underscored, blinked, reversed, fgColor, bkColor));

        // On a miss the new object is cached, so later calls with the same key get that stored
        // object back.
        if ( !instances.containsKey(key)) {
            attributes = new CellAttributes(bold, underscored, blinked, reversed, fgColor, bkColor);
            instances.put(key, attributes);
        }
        else {
            attributes = (CellAttributes)instances.get(key);
        }

        return attributes;
    }

    static public CellAttributes getInstance() {
        // All flags off, foreground 255,255,255 and background 0,0,0.
        return getInstance(false, false, false, false, new  Color(255, 255, 255), new Color(0, 0, 0));
    }

    private CellAttributes(boolean bold, boolean underscored, boolean blinked, boolean reversed, Color fgColor, Color bkColor) {
        // Both colors are required and the exception carries the decoded nullColorMessage text.
        if ( (fgColor == null) || (bkColor == null) ) {
            throw new NullPointerException(nullColorMessage);
        }

        this.bold = bold;
        this.underscored = underscored;
        this.blinked = blinked;
        this.reversed = reversed;
        this.fgColor = fgColor;
        this.bkColor = bkColor;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isUnderscored() {
        return underscored;
    }

    public boolean isBlinked() {
        return blinked;
    }

    public boolean isReversed() {
        return reversed;
    }

    public Color getFgColor() {
        return fgColor;
    }

    public Color getBkColor() {
        return bkColor;
    }

    //Decodes an encoded message string.
    static private String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 18;
                    break;
                default:
                    mask = 1;
                    break;
            }
            // Each char is XORed with 71 combined with a mask chosen by its position mod 7, so the
            // pattern repeats every seven chars and a second pass restores the input.
            chars[i] = (char) (chars[i] ^ (71 ^ mask));
        }
        return new String(chars).intern();
    }
}
