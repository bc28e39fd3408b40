/*
 * Tracks a renewable byte quota with the same four numbers and defaults as the transfer
 * descriptor: limit, reset period, bytes counted and next reset time. The limit and the period
 * read zero as unset and fall back to DEFAULT_VALUE and DEFAULT_PERIOD. The counter and the reset
 * time are returned unchanged, and zero is legal for both. All setters validate with the second
 * string-table entry, while toString returns the first.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxUploadsServiceDescriptor implements ServiceDescriptor
{
    public static final long DEFAULT_VALUE = 100 * 1024 * 1024;//100MB
    public static final long DEFAULT_PERIOD = 10 * 24 * 3600 * 1000L;//10 days

    private long value;
    private long resetPeriod;
    private long transferredBytes;
    private long nextResetTime;


    /**
     * The setters run in field order, so a bad limit is reported before the period, counter or
     * reset time is examined.
     */
    public MaxUploadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime)
    {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxUploadsServiceDescriptor(long value, long resetPeriod)
    {
        // Supplies zero for both the counter and the reset time. Both satisfy the greaterOrEqual
        // checks below.
        this(value, resetPeriod, 0L, 0L);
    }

    public MaxUploadsServiceDescriptor()
    {
    }

    public long getValue()
    {
        // Only a no-argument instance can hold zero here; it reports 104,857,600 bytes.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value)
    {
        // Must be above zero, so setValue cannot be used to reset the limit to "unset" after
        // construction.
        Assert.greater(value, 0L, strings[1]);
        this.value = value;
    }

    public long getResetPeriod()
    {
        // Falls back to 864,000,000 when no period was stored.
        return resetPeriod > 0 ? resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod)
    {
        Assert.greater(resetPeriod, 0L, strings[1]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes()
    {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes)
    {
        // Zero is allowed, since the counter starts empty.
        Assert.greaterOrEqual(transferredBytes, 0L, strings[1]);
        this.transferredBytes = transferredBytes;
    }


    public long getNextResetTime()
    {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime)
    {
        // Zero is allowed and is the value the two-argument constructor stores.
        Assert.greaterOrEqual(nextResetTime, 0L, strings[1]);
        this.nextResetTime = nextResetTime;
    }

    public String toString()
    {
        // A fixed table entry, identical for every instance.
        return strings[0];
    }

    private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] ^= (char) 109;
        return buf;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, length = buf.length; length > i; i++)
            switch (i%5) {
            case 0: buf[i] ^= (char) 96; break;
            case 1: buf[i] ^= (char) 64; break;
            case 2: buf[i] ^= (char) 82; break;
            case 3: buf[i] ^= (char) 86; break;
            default: buf[i] ^= (char) 109; break;
        }
        return new String(buf).intern();
    }
}
