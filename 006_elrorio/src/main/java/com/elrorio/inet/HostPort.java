package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * An IPv4 address and port as FTP PORT/PASV give them (RFC 959: h1,h2,h3,h4,p1,p2).
 */
public class HostPort {

    private final byte[] address;
    private final int port;

    public HostPort(byte[] address, int port) {
        Assert.notNull(address);
        // The array is stored without copying, so later writes to it change this address.
        this.address = address;
        this.port = port;
    }

    public byte[] getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
