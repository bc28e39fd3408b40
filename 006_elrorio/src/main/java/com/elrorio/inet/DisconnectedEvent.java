package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Fired by a session when its connection has been closed.
 */
public class DisconnectedEvent extends SessionRequest {

    public DisconnectedEvent(Session session) {
        super(session);
    }

    /**
     * Only notifies the handlers; nothing is asserted, so an unhandled disconnect is no error.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DisconnectedEvent event);
    }
}
