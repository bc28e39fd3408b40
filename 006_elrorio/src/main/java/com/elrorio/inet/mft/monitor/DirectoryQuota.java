package com.elrorio.inet.mft.monitor;

import java.io.Serializable;

/**
 * The most bytes a monitored directory may hold before the monitor reports the quota exceeded.
 */
public class DirectoryQuota implements Serializable {

    /**
     * Bytes. With 0, any directory holding a non-empty file is over quota.
     */
    private long value;
    private long currentValue;

    public DirectoryQuota() {
    }

    public DirectoryQuota(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /** The bytes the directory held at the monitor's last scan. */
    public long getCurrentValue() {
        return currentValue;
    }

    /**
     * Set by the directory monitor service at each scan, from its timer thread.
     */
    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }
}
