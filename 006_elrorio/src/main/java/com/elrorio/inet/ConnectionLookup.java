package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Looks up the open SSH channel of a session by its local number.
 */
public class ConnectionLookup extends SessionRequest {

    private final long id;
    private ProtocolConnection connection;

    public ConnectionLookup(Session session, long id) {
        super(session);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public ProtocolConnection getConnection() {
        return connection;
    }

    /**
     * Setting the connection also marks the event handled, which is what fire() asserts.
     */
    public void setConnection(ProtocolConnection connection) {
        this.connection = connection;
        setHandled();
    }

    /** Fires the lookup; fails when the session has no channel of that number. */
    public ConnectionLookup fire() throws HandleException {
        iterateHandlers();
        // A handler that finds no channel must leave the event unhandled, so the caller gets
        // HandleException instead of a null connection.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).lookupResponse(this);
    }

    public interface Handler extends EventHandler {
        void lookupResponse(ConnectionLookup event);
    }
}
