package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A domain's audit log took an entry (triggers may run workflows on it). */
public class LogUpdatedEvent extends Event {

    private final LogEntry entry;

    public LogUpdatedEvent(EventContext domain, LogEntry entry) {
        super(domain);
        // The entry is shared, not copied, so a handler that changes it affects the others and the
        // caller.
        this.entry = entry;
    }

    public LogEntry getEntry() {
        return entry;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((LogUpdatedListener) handler).onLogUpdated(this);
    }
}
