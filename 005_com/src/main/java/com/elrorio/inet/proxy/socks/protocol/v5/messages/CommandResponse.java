package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import com.elrorio.util.ArgChecks;

import java.net.InetAddress;

/**
 * The server's reply to a request: its status and the address and port it bound.
 */
public class CommandResponse extends Message {

    public final int status;
    public final InetAddress boundAddress;
    public final int boundPort;

    public CommandResponse(int status, InetAddress boundAddress, int boundPort) {
        this.status = status;
        ArgChecks.checkNotNull(boundAddress);
        this.boundAddress = boundAddress;
        this.boundPort = boundPort;
    }

    @Override
    public String toString() {
        return "CommandResponse{status=" + status + ", boundAddress=" + boundAddress + ", boundPort=" + boundPort + '}';
    }
}
