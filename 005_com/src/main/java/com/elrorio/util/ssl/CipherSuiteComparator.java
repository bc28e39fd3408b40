/*
 * Orders cipher suite names for sorting. A name containing keyword sorts after one that does not.
 * Otherwise the earliest preferredOrder entry found in exactly one of the two names puts that name
 * first. Both string tables are built once at class load by passing char arrays through xorChars
 * and then xorString. Two names that tie on every entry compare as equal.
 */
package com.elrorio.util.ssl;

import java.util.Comparator;

/**
 * A comparator for sorting
 * {@link javax.net.ssl.SSLSocket#getSupportedCipherSuites() SSL Cipher Suite Names}
 * into a preferred order.
 * <p>
 * Names containing {@code keyword} sort last; otherwise the first entry of {@code preferredOrder}
 * contained by only one of the two names decides, that name sorting first.
 */
public class CipherSuiteComparator implements Comparator<String> {

    private static final String[] preferredOrder;
    private static final String keyword = xorString(xorChars(""));

    @Override
    public int compare(String left, String right) {
        // The keyword test runs inside the loop, so it applies only while preferredOrder has at
        // least one entry. It gives the same answer on every pass.
        for (String e : preferredOrder) {
            int occurrencesLeft = compareByKeyword(left, right, keyword);
            if (occurrencesLeft != 0) {
                // The result is negated so the keyword pushes a name back: left has it and right
                // lacks it gives -1, returned as 1, so left sorts after right.
                return -occurrencesLeft;
            }
            occurrencesLeft = compareByKeyword(left, right, e);
            if (occurrencesLeft != 0) {
                return occurrencesLeft;
            }
        }
        return 0;
    }

    /**
     * Returns -1 when only left contains the text, 1 when only right does, and 0 when both or
     * neither do. For example, with text "X", "A_X" against "B" gives -1.
     */
    private int compareByKeyword(String left, String right, String keyword)
    {
        int left1 = left.contains(keyword) ? 1 : 0;
        int right1 = right.contains(keyword) ? 1 : 0;
        if (left1 != 0 && right1 == 0) {
            return -1;
        }
        if (left1 == right1) {
            return 0;
        }
        return right1 != 0 ? 1 : -1;
    }

    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        // Only a one-character input gets this extra XOR before xorString applies its cycling key.
        if(chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    /**
     * Changes the passed array in place, with a key that repeats every five positions, and returns
     * the interned result.
     */
    private static String xorString(char[] input) {
        for (int i = 0; i < input.length; i++) {
            switch (i % 5) {
                case 0:
                    input[i] ^= 0x32;
                    break;
                case 1:
                    input[i] ^= 0x74;
                    break;
                case 2:
                    input[i] ^= 0x21;
                    break;
                case 3:
                    input[i] ^= 0x51;
                    break;
                default:
                    input[i] ^= 0x2b;
            }
        }
        return new String(input).intern();
    }

    static {
        // Ten entries; an earlier entry outranks any later one, because compare returns at the
        // first entry that separates two names.
        preferredOrder = new String[] {
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars(""))
        };
    }

}
