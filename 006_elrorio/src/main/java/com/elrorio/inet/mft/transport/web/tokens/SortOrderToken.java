/*
 * Pairs a non-negative column index with a sort direction. Equality and hashing cover both fields.
 * Its three string constants are built at class load by toXorChars and decode. The first is the
 * assertion message for a negative column, and the other two frame toString.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class SortOrderToken implements Token {
    private int column;

    private boolean ascending;

    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    public SortOrderToken(int column, boolean ascending) {
        // Rejects a negative column before any field is set, using strings[0] as the message.
        Assert.greaterOrEqual(column, 0L, strings[0]);
        this.column = column;
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getColumn() {
        return column;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        SortOrderToken sortOrderToken = (SortOrderToken) object;

        return column == sortOrderToken.column && ascending == sortOrderToken.ascending;
    }

    public int hashCode() {
        int result = column;
        // For column 3 and ascending, the result is 29 * 3 + 1 = 88; for descending, it is 87.
        result = 29 * result + (ascending ? 1 : 0);
        return result;
    }

    public String toString() {
        // Concatenates the class object's string form and the ascending flag; the column value is
        // not part of the output.
        return strings[1] + getClass() + strings[2] + isAscending();
    }

    // first pass of the string literal decoding
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // A one-char array gets an extra XOR with 106 before decode; other lengths are untouched
        // here.
        switch (chars.length == 1 ? (short) 0 : (short) 1) {
        case 0:
            chars[0] ^= 106;
            break;
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char[] chars) {
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            // The key by i % 5 is 73, 116, 118, 59, 106 for remainders 0 to 4.
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 106 : 59 : 118 : 116 : 73;
        }
        return new String(chars).intern();
    }
}
