/*
 * A closed set of three string-valued constants; the private constructor stops any others from
 * being made. fromValue maps a string to its constant, and equals and hashCode both go by the
 * string.
 */
package com.elrorio.inet;

public final class TypeCode {
    public static final TypeCode ONE = new TypeCode("1");
    public static final TypeCode TWO = new TypeCode("2");
    public static final TypeCode THIRD = new TypeCode(xorDecode(toXorChars("")));
    
    private final String value;


    /**
     * Compares from the constant's side, so a null or unknown input returns null instead of
     * throwing.
     */
    public static TypeCode fromValue(String value) {
        if (ONE.value.equals(value)) {
            return ONE;
        } else if (TWO.value.equals(value)) {
            return TWO;
        } else if (THIRD.value.equals(value)) {
            return THIRD;
        } else {
            return null;
        }
    }

    private TypeCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Equality compares the string values, and since only the three constants can exist this
     * matches identity.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        TypeCode typeCode = (TypeCode)obj;

        if (!value.equals(typeCode.value)) return false;

        return true;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each char in place with a key chosen by the index mod 5, then interns the
            // result.
            chars[i] ^= (i % 5 == 0 ? 96 : i % 5 == 1 ? 49 : i % 5 == 2 ? 104 : i % 5 == 3 ? 40 : 3);
        }
        return new String(chars).intern();
    }
}
