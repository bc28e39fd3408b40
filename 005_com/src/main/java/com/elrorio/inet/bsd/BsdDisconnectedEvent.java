package com.elrorio.inet.bsd;

import java.util.EventObject;

/**
 * Raised when the remote execution connection to a host has closed.
 */
public class BsdDisconnectedEvent extends EventObject {

    /**
     * Fixed at construction; the event carries no other connection state.
     */
    private final String host;

    public BsdDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
