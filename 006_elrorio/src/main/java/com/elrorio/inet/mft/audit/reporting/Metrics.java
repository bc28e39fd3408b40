package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.LogEntry;

/** A figure a report counts over the audit-log entries (totals, top lists, per period). */
public interface Metrics extends Cloneable {

    String getName();

    /** Counts one entry of the report's period. */
    void update(Report report, LogEntry entry);

    void reset();

    /**
     * Declared public here because Object.clone is protected and Cloneable alone does not expose
     * it.
     */
    Object clone();
}
