/*
 * Tracks a download quota: a limit, a reset period, the amount transferred so far and the time of
 * the next reset. The two-argument constructor delegates to the four-argument one with both
 * counters at zero, so a new quota starts with nothing transferred and nextResetTime set to 0. The
 * limit and the period fall back to DEFAULT_VALUE and DEFAULT_PERIOD while they are zero, but the
 * two counters have no fallback.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxDownloadsServiceDescriptor implements ServiceDescriptor {
    public static final long DEFAULT_VALUE = 104857600;
    public static final long DEFAULT_PERIOD = 864000000;
    private long value;
    private long resetPeriod;
    private long transferredBytes;
    private long nextResetTime;
    /**
     * STRINGS[0] is shared by all four setter checks, and STRINGS[1] is the toString result.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod) {
        // Passing 0L for both counters clears them while still routing them through their setters,
        // where 0 passes the greaterOrEqual check.
        this(value, resetPeriod, 0L, 0L);
    }

    public MaxDownloadsServiceDescriptor() {}

    public long getValue() {
        // For example, the no-argument constructor leaves value at 0, so this returns 104857600.
        return value > 0L ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, STRINGS[0]);
        this.value = value;
    }

    public long getResetPeriod() {
        // An unset period of 0 returns DEFAULT_PERIOD, 864000000.
        return resetPeriod > 0L ? resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, STRINGS[0]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // Zero is accepted here, unlike value and resetPeriod, which are checked with greater.
        Assert.greaterOrEqual(transferredBytes, 0L, STRINGS[0]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        // The field is returned as stored, so it reads 0 both before a reset time is set and after
        // an explicit 0.
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, STRINGS[0]);
        this.nextResetTime = nextResetTime;
    }

    public String toString() {
        return STRINGS[1];
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
