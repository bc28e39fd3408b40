package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/** Asks (in a domain) its database log to store an entry read back from the backup log. */
public class LogEntryRestorer extends Event {

    private final LogEntry entry;

    public LogEntryRestorer(EventContext domain, LogEntry entry) {
        super(domain);
        // The entry must not be null.
        Assert.notNull(entry);
        this.entry = entry;
    }

    public LogEntry getEntry() {
        return entry;
    }

    /** HandleException when the domain has no database log to take it. */
    public LogEntryRestorer execute() throws HandleException {
        iterateHandlers();
        // Throws HandleException when no database log took the entry, so a restore never drops it
        // silently.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).restore(this);
    }

    public interface Handler extends EventHandler {
        void restore(LogEntryRestorer event);
    }
}
