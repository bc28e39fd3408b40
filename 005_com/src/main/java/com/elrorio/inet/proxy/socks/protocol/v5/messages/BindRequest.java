package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import java.net.InetAddress;

/**
 * Asks the proxy to accept one connection from the destination.
 */
public class BindRequest extends CommandRequest {

    public BindRequest(InetAddress destinationAddress, int port) {
        super(destinationAddress, port);
    }
}
