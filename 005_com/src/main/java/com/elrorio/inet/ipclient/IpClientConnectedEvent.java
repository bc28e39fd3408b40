package com.elrorio.inet.ipclient;

import java.util.EventObject;

/**
 * Raised when the client has connected to a host and port.
 */
public class IpClientConnectedEvent extends EventObject {

    private final String hostname;
    private final int port;

    public IpClientConnectedEvent(Object source, String hostname, int port) {
        super(source);
        this.hostname = hostname;
        this.port = port;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }
}
