package com.elrorio.inet.mft.subsystems;

public final class SubsystemType {
    public static final SubsystemType TYPE_0 = new SubsystemType(0, decodeString(xorChars("")));
    public static final SubsystemType TYPE_1 = new SubsystemType(1, decodeString(xorChars("")));
    public static final SubsystemType TYPE_2 = new SubsystemType(2, decodeString(xorChars("")));
    public static final SubsystemType TYPE_3 = new SubsystemType(3, decodeString(xorChars("")));
    public static final SubsystemType TYPE_4 = new SubsystemType(4, decodeString(xorChars("")));
    public static final SubsystemType TYPE_5 = new SubsystemType(5, decodeString(xorChars("")));
    public static final SubsystemType TYPE_6 = new SubsystemType(6, decodeString(xorChars("")));
    public static final SubsystemType TYPE_7 = new SubsystemType(7, decodeString(xorChars("")));

    private final int index;
    private final String label;

    private SubsystemType(int index, String label) {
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

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubsystemType)) return false;
        SubsystemType that = (SubsystemType) o;
        return index == that.index;
    }

    public int hashCode() {
        return index;
    }

    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int n = 0;
            char c2 = c[0];
            char c3 = (char)(9 ^ c2);
            c[n] = c3;
        }
        return c;
    }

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

    private static char getXorKey(int n) {
        switch (n % 5) {
            case 0: {
                return '\n';
            }
            case 1: {
                return 'P';
            }
            case 2: {
                return '4';
            }
            case 3: {
                return '\u0003';
            }
        }
        return '\t';
    }
}
