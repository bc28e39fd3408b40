package com.elrorio.util;

/**
 * A simple mechanism to track the number of times an operation has occurred
 * and determine if an allowed maximum has been exceeded.
 */
public class Limit {

    private final long value;
    private long counter;

    private static final String message = decrypt(toXorChars(""));
    
    /**
     * Creates a new limit with the given maximum value.
     * @param limitingValue maximum allowed limit
     */
    public Limit(long limitingValue) {
        Assert.greaterOrEqual(limitingValue, 0L, message);
        this.value = limitingValue;
    }

    /**
     * Returns a value indicating the maximum allowed limit.
     * @return a value indicating the maximum allowed limit.
     */
    public long getValue() {
        return value;
    }

    /**
     * Gets the number of times this counter has been incremented.
     * @return number of times this counter has been incremented
     */
    public long getCounter() {
        return counter;
    }

    /**
     * Increment this counter by one whole unit.
     */
    public void increment() {
        counter++;
    }

    /**
     * Reset this counter to zero.
     */
    public void reset() {
        counter = 0;
    }

    /**
     * Check to see if this limit has expired.
     * @return <code>true</code> if this limit has been exceeded
     */
    public boolean isExceeded () {
        return value <= counter;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 0x76;
        }

        return chars;
    }

    private static String decrypt(char[] chars) {
        int i = 0, length = chars.length;
        for(int key; length > i; chars[i] = (char) (chars[i] ^ key), i++) {
            switch(i % 5) {
                case 0:
                    key = 0x12;
                    break;
                case 1:
                    key = 0x3d;
                    break;
                case 2:
                    key = 0x58;
                    break;
                case 3:
                    key = 0x41;
                    break;
                default:
                    key = 0x76;
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
