/*
 * Reports a new client connection by its server and client addresses and ports alone, with no user
 * or file data. Handlers receive it through its Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a client connects.
 */
public class UserConnectEvent extends AbstractTransportEvent {

    public UserConnectEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort) {
        super(context, serverIP, serverPort, clientIP, clientPort);
    }

    /**
     * The cast throws ClassCastException for any handler that does not implement
     * UserConnectEvent.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserConnectEvent event);
    }
}
