/*
 * Tells listeners that a Telnet client connected, carrying the host and port. accept routes it to
 * the listener's connected method, so whoever fires it needs no type checks.
 */
package com.elrorio.inet.telnet;

public class TelnetConnectedEvent extends TelnetEvent {

    private final String hostname;
    private final int port;

    public TelnetConnectedEvent(Telnet telnet, String hostname, int port) {
        super(telnet);
        this.hostname = hostname;
        this.port = port;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void accept(TelnetListener listener) {
        listener.connected(this);
    }
}
