/*
 * Holds a single long count for subclass metrics; reset sets it back to zero, and each subclass
 * supplies clone.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;

/** A metrics that is one count. */
public abstract class AbstractMetrics implements Metrics {

    public static int breakFlag;
    public static boolean controlFlag;

    protected long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void reset() {
        value = 0;
    }

    public abstract Object clone();
}
