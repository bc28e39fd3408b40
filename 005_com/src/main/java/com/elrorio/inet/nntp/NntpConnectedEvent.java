package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * Fired when the connection to the news server is made.
 */
public class NntpConnectedEvent extends EventObject {

    private final String hostname;

    public NntpConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
