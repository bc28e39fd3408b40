package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session's data channel handler for the data connector the client set up (PORT, PASV, EPRT ...).
 */
public class ConnectorRequest extends SessionRequest {

    private ManagedConnector connector;

    public ConnectorRequest(Session session) {
        super(session);
    }

    public ManagedConnector getConnector() {
        return connector;
    }

    /**
     * Marks the request handled; dispatch() still checks for a connector itself.
     */
    public void setConnector(ManagedConnector connector) {
        this.connector = connector;
        setHandled();
    }

    /** @throws HandleException when no data connector has been set up */
    public ConnectorRequest dispatch() throws HandleException {
        iterateHandlers();
        // Success means a connector is present, not that setHandled was called: setting null still
        // fails.
        if (connector == null) {
            throw new HandleException(this);
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ConnectorRequest request);
    }
}
