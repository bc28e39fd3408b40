/*
 * Holds the server and client address and port of a transport event, all fixed at construction.
 * fire delivers the event by walking the handlers of its context, and the subclasses define
 * accept, which decides how each handler is called.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * An event of a transport service, with the server and client end points it concerns.
 */
public abstract class AbstractTransportEvent extends Event {

    private final String serverIP;

    private final int serverPort;

    private final String clientIP;

    private final int clientPort;

    protected AbstractTransportEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort) {
        super(context);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.clientIP = clientIP;
        this.clientPort = clientPort;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }

    /**
     * Public, so the transport handlers can fire the events they build.
     */
    public void fire() {
        iterateHandlers();
    }
}
