package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether a client may connect to (or, passive, open a data connection with) a session's service:
 * IP access rules, connection limits and the licence may deny it.
 */
public class ConnectionRequest extends PermissionRequest {

    private final String address;

    private final int port;

    private final boolean control;

    public ConnectionRequest(EventContext session, String address, int port, boolean control) {
        super(session);
        this.address = address;
        this.port = port;
        this.control = control;
    }

    public Session getSession() {
        // The constructor takes any EventContext; this cast holds only when a Session was passed.
        return (Session) context;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /** True for the control connection, false for a data connection. */
    public boolean isControl() {
        return control;
    }

    public ConnectionRequest dispatch() throws PermissionException {
        iterateHandlers();
        // Checked only after every handler has run, so a denial by any of them
        // (ConnectionDeniedException, ConfigEventHandler) is thrown here as PermissionException.
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onConnection(this);
    }

    public interface Handler extends EventHandler {
        void onConnection(ConnectionRequest request);
    }
}
