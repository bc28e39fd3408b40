package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Fired when a packet of an SSH session fails its MAC check: the session is closed.
 */
public class Disconnector extends SessionRequest {

    public Disconnector(Session session) {
        super(session);
    }

    public Session getMessageBinding() {
        return getSession();
    }

    /**
     * The handlers close the session; this event only runs them and checks nothing afterwards.
     */
    public void disconnect() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handleDisconnect(this);
    }

    public interface Handler extends EventHandler {
        void handleDisconnect(Disconnector event);
    }
}
