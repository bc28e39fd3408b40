/*
 * Keeps an int count guarded by this object's monitor. add raises the count and wakes every thread
 * waiting on the monitor. release lowers the count without waking anyone, since a lower count
 * frees no waiter. Each of the three operations rejects negative amounts, using one decoded
 * message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Thread-safe counter; adding to it wakes up threads waiting on it.
 */
public class WindowCounter {

    private int count;

    /**
     * The single message used by every range check in this class.
     */
    private static final String errorMessage = decodeText(toChars(""));

    public WindowCounter(long count) {
        Assert.greaterOrEqual(count, 0L, errorMessage);
        // The long is narrowed with an int cast, so only values up to Integer.MAX_VALUE keep their
        // value.
        this.count = (int) count;
    }

    public synchronized int getCount() {
        return count;
    }

    /**
     * notifyAll, not notify, because waiters may need different amounts and each must check the
     * new count itself.
     */
    public synchronized void add(int amount) {
        Assert.greaterOrEqual(amount, 0L, errorMessage);
        count += amount;
        notifyAll();
    }

    public synchronized void release(int amount) {
        // Only the sign of the amount is checked; the amount is not compared with the current
        // count.
        Assert.greaterOrEqual(amount, 0L, errorMessage);
        count -= amount;
    }

    /**
     * A lone char is XORed with 0x57; longer input passes through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    /**
     * Five keys chosen by index mod 5; index 5 wraps back to 0x44. The output is interned.
     */
    private static String decodeText(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x44;
                break;
            }
            case 1: {
                key = 0x50;
                break;
            }
            case 2: {
                key = 0x40;
                break;
            }
            case 3: {
                key = 0x37;
                break;
            }
            default:
                key = 0x57;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}
