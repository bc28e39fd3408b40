/*
 * Request event whose handler reports a connection problem through setError; execute turns that
 * error into a thrown Exception.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the domain data store to check its connection (TestServiceMsgHandler); the error, if any, is rethrown by execute().
 */
public class ConnectionTestRequest extends Event {

    private Throwable error;

    public ConnectionTestRequest(EventContext context) {
        super(context);
    }

    public void setError(Throwable error) {
        this.error = error;
        setHandled();
    }

    public Throwable getError() {
        return error;
    }

    /**
     * With no handler, or after setError(null), error stays null and execute returns normally. An
     * Exception is rethrown unchanged. Any other Throwable, such as an AssertionError, becomes the
     * cause of a new Exception.
     */
    public ConnectionTestRequest execute() throws Exception {
        iterateHandlers();
        if (error instanceof Exception)
            throw (Exception) error;
        if (error != null)
            throw new Exception(error);
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).testConnection(this);
    }

    public interface Handler extends EventHandler {
        void testConnection(ConnectionTestRequest request);
    }
}
