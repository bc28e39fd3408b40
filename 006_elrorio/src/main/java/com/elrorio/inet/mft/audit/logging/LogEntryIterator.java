package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;

import java.io.IOException;

/** Log entries read one after another (from the database log or from log files). */
public interface LogEntryIterator {

    /** The next entry, or null after the last. */
    LogEntry nextRecord() throws IOException, AuditTable;

    /** How much has been read, in percent. */
    int getProgress();

    /**
     * After close, LogFileSequence returns no more entries and reports 100 percent.
     */
    void close();
}
