package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Posted in a session when its task starts, before the protocol takes over (RequestEvent2): the
 * client is connected. mft.transport.ConnectionEventHandler reports it to the domain (UserConnectEvent).
 */
public class ConnectEvent extends SessionRequest {

    public ConnectEvent(Session session) {
        super(session);
    }

    /**
     * Runs the bound handlers and asserts nothing, so an unhandled connect is no error; returns
     * this for chaining.
     */
    public ConnectEvent post() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onConnect(this);
    }

    public interface Handler extends EventHandler {
        void onConnect(ConnectEvent event);
    }
}
