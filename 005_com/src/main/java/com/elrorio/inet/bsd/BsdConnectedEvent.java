package com.elrorio.inet.bsd;

import java.util.EventObject;

/**
 * Raised when the remote execution connection to a host is open.
 */
public class BsdConnectedEvent extends EventObject {

    /**
     * Fixed at construction; the event carries no other connection state.
     */
    private final String host;

    public BsdConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
