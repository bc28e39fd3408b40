package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.Date;

/** Asks (in a domain) its log for the entries between two dates (either may be null: open). */
public class LogFileQuery extends Event {

    private final Date startDate;
    private final Date endDate;
    private LogEntryIterator result;

    public LogFileQuery(EventContext domain, Date startDate, Date endDate) {
        super(domain);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public LogEntryIterator getResult() {
        return result;
    }

    public void setResult(LogEntryIterator result) {
        this.result = result;
        // Only setResult marks the query handled, so a handler that fails to build a result leaves
        // it unhandled.
        setHandled();
    }

    /** HandleException when the domain has no log. */
    public LogFileQuery process() throws HandleException {
        iterateHandlers();
        // Throws HandleException when no handler set a result.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LogFileQueryHandler) handler).handle(this);
    }
}
