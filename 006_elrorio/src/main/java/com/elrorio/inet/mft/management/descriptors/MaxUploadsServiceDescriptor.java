/*
 * Keeps a byte limit and a reset period that fall back to DEFAULT_VALUE and DEFAULT_PERIOD while
 * zero. It also keeps a transferred-byte count and a next reset time that are stored and returned
 * as given. Constructors with arguments call the four setters in field order, so each value passes
 * the same check it would on a direct update. Every check uses messages[1], and toString returns
 * messages[0].
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxUploadsServiceDescriptor implements ServiceDescriptor {

    /**
     * 100 * 1024 * 1024 gives 104,857,600 by int multiplication.
     */
    public static final long DEFAULT_VALUE = 100 * 1024 * 1024;

    /**
     * 10 * 24 * 3600L * 1000L gives 864,000,000; once the long 3600L joins, the rest of the
     * product is computed in long arithmetic.
     */
    public static final long DEFAULT_PERIOD = 10 * 24 * 3600L * 1000L;

    private long value;

    private long resetPeriod;

    private long transferredBytes;

    private long nextResetTime;

    public MaxUploadsServiceDescriptor(long value,
                                       long resetPeriod,
                                       long transferredBytes,
                                       long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxUploadsServiceDescriptor(long value, long resetPeriod) {
        this(value, resetPeriod, 0, 0);
    }

    /**
     * All four fields start at 0. getValue and getResetPeriod then report their defaults, and the
     * other two getters report 0.
     */
    public MaxUploadsServiceDescriptor() {
    }

    public long getValue() {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[1]);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod > 0 ? resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod) {
        // Unlike the two counters below, the period must be strictly positive.
        Assert.greater(resetPeriod, 0L, messages[1]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        // Holds whatever was last set, since this class has no reset logic.
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, messages[1]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, messages[1]);
        this.nextResetTime = nextResetTime;
    }

    public String toString() {
        return messages[0];
    }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7a;
    }
    return chars;
  }

  // XOR-decodes the characters with a key cycling over five values
  private static String decodeString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 96; break;
        case 1: key = 78; break;
        case 2: key = 66; break;
        case 3: key = 71; break;
        default: key = 122; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

    /**
     * Built during class initialization from the two helpers above.
     */
    private static final String[] messages = {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };

}
