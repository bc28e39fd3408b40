package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import java.net.InetAddress;

/**
 * Asks the proxy to relay UDP datagrams for the destination.
 */
public class AssociateUdpRequest extends CommandRequest {

    /**
     * The destination must not be null; the port is passed on without a range check.
     */
    public AssociateUdpRequest(InetAddress destinationAddress, int port) {
        super(destinationAddress, port);
    }
}
