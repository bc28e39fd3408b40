package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Registers a newly opened SSH channel with its session.
 */
public class ConnectionRegistration extends SessionRequest {

    private final ProtocolConnection connection;

    public ConnectionRegistration(Session session, ProtocolConnection connection) {
        super(session);
        this.connection = connection;
    }

    public ProtocolConnection getConnection() {
        return connection;
    }

    /** Fires the registration; fails when the channel number is taken. */
    public void execute() throws HandleException {
        // A handler marks the event handled only when it stored the channel.
        iterateHandlers();
        // A number that is taken, or a session with no handler, leaves the event unhandled and
        // ends here as HandleException.
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).storeResponse(this);
    }

    public interface Handler extends EventHandler {
        void storeResponse(ConnectionRegistration event);
    }
}
