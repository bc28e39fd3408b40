package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when the connection to the news server is closed.
 */
public class NntpDisconnectedEvent extends EventObject {

    private final String hostname;

    public NntpDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
