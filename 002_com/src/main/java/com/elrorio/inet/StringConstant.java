/*
 * A fixed set of seven string-valued constants in enum style. The constructor is private, so the
 * ENTRY_ fields are the only instances, and fromValue maps a string back to one of them. equals
 * and hashCode compare by value, and toString returns the raw value.
 */
package com.elrorio.inet;

public final class StringConstant {

    public static final StringConstant ENTRY_A = new StringConstant("");
    public static final StringConstant ENTRY_B = new StringConstant("");
    public static final StringConstant ENTRY_C = new StringConstant("");
    public static final StringConstant ENTRY_D = new StringConstant("");
    public static final StringConstant ENTRY_E = new StringConstant("");
    public static final StringConstant ENTRY_F = new StringConstant("");
    /**
     * Built from a decoded constant when the class initializes, unlike the entries above, which
     * take literals directly.
     */
    public static final StringConstant ENTRY_G = new StringConstant(decrypt(decodeChars("")));

    private final String value;
    private static final String NOT_FOUND_MESSAGE = decrypt(decodeChars(""));

    /**
     * Checks the entries in order A to G and returns the first whose value equals the argument, so
     * where two entries hold equal values only the earlier one can be returned. Null or an unknown
     * value matches none and throws IllegalArgumentException with NOT_FOUND_MESSAGE.
     */
    public static StringConstant fromValue(String value) {
        if (ENTRY_A.value.equals(value)) {
            return ENTRY_A;
        }
        if (ENTRY_B.value.equals(value)) {
            return ENTRY_B;
        }
        if (ENTRY_C.value.equals(value)) {
            return ENTRY_C;
        }
        if (ENTRY_D.value.equals(value)) {
            return ENTRY_D;
        }
        if (ENTRY_E.value.equals(value)) {
            return ENTRY_E;
        }
        if (ENTRY_F.value.equals(value)) {
            return ENTRY_F;
        }
        if (ENTRY_G.value.equals(value)) {
            return ENTRY_G;
        }
        throw new IllegalArgumentException(NOT_FOUND_MESSAGE);
    }
    private StringConstant(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Needs the exact same class; null and any other type compare unequal.
        if (o == null || getClass() != o.getClass()) return false;

        StringConstant that = (StringConstant)o;

        return value.equals(that.value);
    }

    public int hashCode() {
        // Agrees with equals, since equal values give equal hashes.
        return value.hashCode();
    }

    public String toString() {
        return value;
    }

    // String constant decoding

    private static char[] decodeChars(String enc) {
        // Only a one-char input is changed, by XOR with 0x2D.
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2D;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        // XORs each char with the key for its index mod 5, then interns the result.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            char k;
            switch (i % 5) {
            case 0: k = 0x1F; break;
            case 1: k = 0x4A; break;
            case 2: k = 0x45; break;
            case 3: k = 0x4A; break;
            default: k = 0x2D; break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
