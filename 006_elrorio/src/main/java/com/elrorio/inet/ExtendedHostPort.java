package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * An address of a network protocol and a port as FTP EPRT/EPSV give them (RFC 2428).
 */
public class ExtendedHostPort extends HostPort {

    private final MessageType2 protocol;

    public ExtendedHostPort(byte[] address, int port, MessageType2 protocol) {
        super(address, port);
        // A null protocol fails here, so getProtocol() never returns null.
        Assert.notNull(protocol);
        this.protocol = protocol;
    }

    /** The network protocol (RFC 2428: 1 = IPv4, 2 = IPv6). */
    public MessageType2 getProtocol() {
        return protocol;
    }
}
