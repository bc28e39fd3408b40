/*
 * Counts transferred bytes against a positive limit within a repeating period. onBytesTransferred
 * raises the counter. onTimer clears it whenever the next reset time is not in the future, and
 * moves that time one period past now. isExceeded reads the counter without locking and relies on
 * the field being volatile. The constructor that takes an old quota keeps its count and reset time
 * but takes the new limit and period.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;

public class TransferQuota {

    private long value;
    private long resetPeriod;
    private volatile long transferredBytes;
    private long nextResetTime;

    private static final String assertMessage = decodeString(xorChars(""));

    /**
     * All fields stay zero here, so isExceeded returns true (0 >= 0) until a positive limit is
     * set.
     */
    public TransferQuota() {
    }

    public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        // The setters assert their ranges: limit and period above zero, count zero or more. The
        // reset time is not checked.
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
        // Calling onTimer here clears a count whose reset time has passed. Example: the Quota
        // constructor passes 0 as the reset time, which is always in the past, so the count is
        // zeroed and the next reset becomes now plus the period.
        onTimer();
    }

    public TransferQuota(Quota quota) {
        this(quota.getBytes(), quota.getResetPeriod(), 0, 0);
    }

    public TransferQuota(TransferQuota oldQuota, Quota newQuota) {
        this(newQuota.getBytes(), newQuota.getResetPeriod(), oldQuota.getTransferredBytes(), oldQuota.getNextResetTime());
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, assertMessage);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, assertMessage);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, assertMessage);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        this.nextResetTime = nextResetTime;
    }

    public boolean isExceeded() {
        // Reaching the limit exactly counts as exceeded: a limit of 100 with 100 counted returns
        // true.
        return transferredBytes >= value;
    }

    public synchronized void onTimer() {
        long currentTime = System.currentTimeMillis();
        if (nextResetTime <= currentTime) {
            // The next reset is measured from now, not from the missed reset time, so missed
            // periods are not made up. Example: period 60000, reset due at 1000 and the timer
            // running at 5000 gives a next reset of 65000.
            nextResetTime = currentTime + resetPeriod;
            transferredBytes = 0;
        }
    }

    public synchronized void onBytesTransferred(long numberOfBytes) {
        // The amount is added as given, with no range check, unlike setTransferredBytes.
        transferredBytes += numberOfBytes;
    }

    // First stage of the string decoding
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x55;
        return chars;
    }

    // Second stage of the string decoding: XOR with a repeating five-character key
    private static String decodeString(char[] chars) {
        for (int i = 0, e = chars.length; i < e; i++)
            chars[i] ^= "XyHSU".charAt(i % 5);
        return new String(chars).intern();
    }
}
