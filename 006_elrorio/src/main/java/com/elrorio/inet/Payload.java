package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * An address of an address family and a port as FTP LPRT/LPSV give them (RFC 1639).
 */
public class Payload extends HostPort {

    private final NamedConstant protocol;

    public Payload(byte[] address, int port, NamedConstant protocol) {
        super(address, port);
        // Rejects a null family; the address and port have already gone to HostPort by then.
        Assert.notNull(protocol);
        this.protocol = protocol;
    }

    /** The address family. */
    public NamedConstant getProtocol() {
        return protocol;
    }
}
