/*
 * Fixed set of 24 Subsystem constants, indices 0 to 23, each with a label built when the class
 * loads. The private constructor means these are the only instances. Equality and hash code depend
 * on the index alone, and toString returns the label. LogEntry multiplies the index by 8 and adds
 * a SubsystemType index to form its numeric code.
 */
package com.elrorio.inet.mft.subsystems;

public final class Subsystem {
    /**
     * The XOR helpers read no static fields, so calling them from these initialisers works even
     * though they are declared further down.
     */
    public static final Subsystem CODE_0 = new Subsystem(0, decodeString(xorChars("")));
    public static final Subsystem CODE_1 = new Subsystem(1, decodeString(xorChars("")));
    public static final Subsystem CODE_2 = new Subsystem(2, decodeString(xorChars("")));
    public static final Subsystem CODE_3 = new Subsystem(3, decodeString(xorChars("")));
    public static final Subsystem CODE_4 = new Subsystem(4, decodeString(xorChars("")));
    public static final Subsystem CODE_5 = new Subsystem(5, decodeString(xorChars("")));
    public static final Subsystem CODE_6 = new Subsystem(6, decodeString(xorChars("")));
    public static final Subsystem CODE_7 = new Subsystem(7, decodeString(xorChars("")));
    public static final Subsystem CODE_8 = new Subsystem(8, decodeString(xorChars("")));
    public static final Subsystem CODE_9 = new Subsystem(9, decodeString(xorChars("")));
    public static final Subsystem CODE_10 = new Subsystem(10, decodeString(xorChars("")));
    public static final Subsystem CODE_11 = new Subsystem(11, decodeString(xorChars("")));
    public static final Subsystem CODE_12 = new Subsystem(12, decodeString(xorChars("")));
    public static final Subsystem CODE_13 = new Subsystem(13, decodeString(xorChars("")));
    public static final Subsystem CODE_14 = new Subsystem(14, decodeString(xorChars("")));
    public static final Subsystem CODE_15 = new Subsystem(15, decodeString(xorChars("")));
    public static final Subsystem CODE_16 = new Subsystem(16, decodeString(xorChars("")));
    public static final Subsystem CODE_17 = new Subsystem(17, decodeString(xorChars("")));
    public static final Subsystem CODE_18 = new Subsystem(18, decodeString(xorChars("")));
    public static final Subsystem CODE_19 = new Subsystem(19, decodeString(xorChars("")));
    public static final Subsystem CODE_20 = new Subsystem(20, decodeString(xorChars("")));
    public static final Subsystem CODE_21 = new Subsystem(21, decodeString(xorChars("")));
    public static final Subsystem CODE_22 = new Subsystem(22, decodeString(xorChars("")));
    /**
     * The highest index is 23; with a type index of 7 the largest LogEntry code is 23 * 8 + 7 =
     * 191.
     */
    public static final Subsystem CODE_23 = new Subsystem(23, decodeString(xorChars("")));

    private final int index;
    private final String label;

    /**
     * Private, so no index outside 0 to 23 can be created from other classes.
     */
    private Subsystem(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String toString() {
        return label;
    }

    /**
     * Comparing getClass is equivalent to instanceof here because the class is final.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subsystem subsystem = (Subsystem) o;
        return index == subsystem.index;
    }

    /**
     * Returns the index, which keeps it consistent with equals, since equal objects share an
     * index.
     */
    public int hashCode() {
        return index;
    }

    /**
     * toCharArray gives a new array, so decodeString can change it in place; a single character is
     * first XORed with 'a'.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int n = 0;
            char c2 = c[0];
            char c3 = (char)('a' ^ c2);
            c[n] = c3;
        }
        return c;
    }

    /**
     * Each character is XORed with a key that cycles every five positions, and the interned string
     * becomes the label.
     */
    private static String decodeString(char[] c) {
        int len = c.length;
        for (int i = 0; i < len; ++i) {
            char[] cArray = c;
            int n = i;
            char c2 = cArray[n];
            char c3 = (char)(c2 ^ (int)getXorKey(i));
            cArray[n] = c3;
        }
        return new String(c).intern();
    }

    /**
     * Indices 0 to 3 modulo 5 have explicit keys; index 4 uses the default.
     */
    private static char getXorKey(int n) {
        switch (n % 5) {
            case 0: {
                return 'Z';
            }
            case 1: {
                return 'z';
            }
            case 2: {
                return ',';
            }
            case 3: {
                return 'C';
            }
        }
        return '\u0061';
    }
}
