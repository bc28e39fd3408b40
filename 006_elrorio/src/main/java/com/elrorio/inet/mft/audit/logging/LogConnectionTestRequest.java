package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the domain's database log to check its connection (TestServiceMsgHandler); the error, if any, is
 * rethrown by execute() (the log-service twin of datastore.ConnectionTestRequest).
 */
public class LogConnectionTestRequest extends Event {

    private Throwable error;

    public LogConnectionTestRequest(EventContext context) {
        super(context);
    }

    public void setError(Throwable error) {
        this.error = error;
        setHandled();
    }

    public LogConnectionTestRequest execute() throws Exception {
        iterateHandlers();
        // An Exception is rethrown unchanged; any other Throwable is wrapped in an Exception.
        if (error instanceof Exception)
            throw (Exception) error;
        if (error != null)
            throw new Exception(error);
        // Handled state is not checked, so with no database log bound, execute returns normally.
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).testConnection(this);
    }

    public interface Handler extends EventHandler {
        void testConnection(LogConnectionTestRequest request);
    }
}
