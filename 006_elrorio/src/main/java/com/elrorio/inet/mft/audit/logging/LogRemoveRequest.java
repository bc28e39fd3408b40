package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks (in a domain) to remove its backup log once it has been restored. */
public class LogRemoveRequest extends Event {

    private Exception error;

    public LogRemoveRequest(EventContext domain) {
        super(domain);
    }

    /** Throws the error the backup log met removing its file. */
    public LogRemoveRequest execute() throws Exception {
        // Being unhandled is no error here: with no handler, execute returns normally. Only the
        // error set last is thrown.
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        return this;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    protected void accept(EventHandler handler) {
        ((LogRemoveHandler) handler).deleteLog(this);
    }
}
