package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/** Asks (in a domain) for the entries of its backup log. */
public class LogReadRequest extends Event {

    private LogEntryIterator log;

    public LogReadRequest(EventContext domain) {
        super(domain);
    }

    /** HandleException when the domain has no backup log. */
    public LogReadRequest execute() throws HandleException {
        // Handlers run first. A request that no handler gave a log fails in assertHandled with
        // HandleException.
        iterateHandlers();
        assertHandled();
        return this;
    }

    public LogEntryIterator getLog() {
        return log;
    }

    public void setLog(LogEntryIterator log) {
        this.log = log;
        // Setting the log marks the request handled, even when the log is null.
        setHandled();
    }

    protected void accept(EventHandler handler) {
        ((LogReadHandler) handler).readLog(this);
    }
}
