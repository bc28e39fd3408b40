package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import java.net.InetAddress;

/**
 * Asks the proxy to connect to the destination.
 */
public class ConnectRequest extends CommandRequest {

    public ConnectRequest(InetAddress destinationAddress, int port) {
        super(destinationAddress, port);
    }
}
