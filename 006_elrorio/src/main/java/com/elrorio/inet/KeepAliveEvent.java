package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Asks the transport of an SSH session to start a key exchange unless one is running.
 */
public class KeepAliveEvent extends SessionRequest {

    public KeepAliveEvent(Session session) {
        super(session);
    }

    public Session getMessageBinding() {
        return getSession();
    }

    /**
     * Nothing is checked after the handlers run, so with no transport handler no key exchange
     * starts.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handleKeepAlive(this);
    }

    public interface Handler extends EventHandler {
        void handleKeepAlive(KeepAliveEvent event);
    }
}
