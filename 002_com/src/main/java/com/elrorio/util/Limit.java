/*
 * Counts events against a fixed non-negative ceiling: callers call increment and ask isExceeded,
 * and reset returns the count to zero while the ceiling stays the same.
 */
package com.elrorio.util;

public class Limit {
    private final long value;
    private long counter;

    private static final String strings = decryptString(prepareChars(""));

    public Limit(long limit) {
        // A negative limit is rejected by Assert with the precomputed message, so value is always
        // zero or more.
        Assert.greaterOrEqual(limit, 0L, strings);
        value = limit;
    }

    public long getValue() {
        return value;
    }

    public long getCounter() {
        return counter;
    }

    public void increment() {
        counter++;
    }

    public void reset() {
        counter = 0;
    }

    public boolean isExceeded() {
        // The limit counts as reached once counter equals value, not only when it passes it. With
        // a limit of 3, three increments make this true, and a limit of 0 is exceeded from
        // construction.
        return value <= counter;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 119);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 5;
                break;
            case 1:
                key = 55;
                break;
            case 2:
                key = 32;
                break;
            case 3:
                key = 79;
                break;
            default:
                key = 119;
                break;
            }
            charArray[i] ^= (char) key;
        }
        return new String(charArray).intern();
    }
}
