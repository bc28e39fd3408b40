/*
 * Plain holder for two long values, a timeout value and a cancel timeout. They are set together by
 * the two-argument constructor or one at a time through the setters. No setter checks its input,
 * and unset fields read as zero.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AutoLogoutTimeout {

    private long value;
    private long cancelTimeout;

    public AutoLogoutTimeout(long lValue, long cancelTimeout) {
        setValue(lValue);
        setCancelTimeout(cancelTimeout);
    }

    public AutoLogoutTimeout() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long lValue) {
        value = lValue;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }

    public void setCancelTimeout(long cancelTimeout) {
        this.cancelTimeout = cancelTimeout;
    }
}
