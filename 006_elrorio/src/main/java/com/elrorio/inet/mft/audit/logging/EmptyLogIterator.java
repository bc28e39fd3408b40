package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;

/** No entries: what a report reads when its domain has no log to query. */
public class EmptyLogIterator implements LogEntryIterator {

    public LogEntry nextRecord() {
        return null;
    }

    public int getProgress() {
        // Reports complete at once, since nextRecord returns null from the start.
        return 100;
    }

    public void close() {
    }
}
