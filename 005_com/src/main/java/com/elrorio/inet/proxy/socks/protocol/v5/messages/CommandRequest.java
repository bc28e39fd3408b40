package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import com.elrorio.util.ArgChecks;

import java.net.InetAddress;

/**
 * A SOCKS 5 request for the destination address and port; the subclass tells the command.
 */
public abstract class CommandRequest extends Message {

    public final InetAddress destinationAddress;
    public final int port;

    protected CommandRequest(InetAddress destinationAddress, int port) {
        ArgChecks.checkNotNull(destinationAddress);
        this.destinationAddress = destinationAddress;
        this.port = port;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{destinationAddress=" + destinationAddress + ", port=" + port + '}';
    }
}
