package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A log entry the database log could not store, offered (in its domain) to the backup log (DirectoryAuditLog),
 * which appends it to the domain's backup file.
 */
public class LogErrorTask extends Event {

    private final LogEntry entry;

    public LogErrorTask(EventContext domain, LogEntry entry) {
        super(domain);
        // The entry must not be null.
        Assert.notNull(entry);
        this.entry = entry;
    }

    public LogEntry getEntry() {
        return entry;
    }

    public LogErrorTask process() {
        // Handled state is not checked, so with no backup log bound, the entry is dropped without
        // notice.
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LogAppendHandler) handler).appendLog(this);
    }
}
