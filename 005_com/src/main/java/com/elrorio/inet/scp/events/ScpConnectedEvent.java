/*
 * Tells listeners that an Scp client has connected, with the host and port it connected to.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

public class ScpConnectedEvent extends ScpEvent {

    private final String host;
    private final int port;

    public ScpConnectedEvent(Scp scp, String host, int port) {
        super(scp);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Double dispatch: the event picks the listener method, so callers need no instanceof checks.
     */
    @Override
    public void accept(ScpEventListener listener) {
        listener.connected(this);
    }
}
