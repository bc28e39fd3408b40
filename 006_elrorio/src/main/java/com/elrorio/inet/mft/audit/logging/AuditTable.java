package com.elrorio.inet.mft.audit.logging;

/** An audit-log file holds a line that is not a log entry (LogFileParser). */
public class AuditTable extends Exception {

    public AuditTable(String message) {
        // The message is the offending line, or "null" for an empty file.
        super(message);
    }
}
