/*
 * Holds the four address bytes of an A record, filled by decode from the DNS stream, and shows
 * them as an InetAddress carrying the record name or as dotted text.
 */
package com.elrorio.inet.dns.record;

import com.elrorio.inet.dns.DnsInputStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An A record: the IPv4 address of a host.
 */
public class Address extends DnsRecord {

    private final byte[] address = new byte[4];

    @Override
    protected void decode(DnsInputStream in) throws IOException {
        for (int i = 0; i < 4; i++) {
            address[i] = (byte) in.readByte();
        }
    }

    public InetAddress getInetAddress() {
        try {
            return InetAddress.getByAddress(getRecordName(), address);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Masking with 0xFF turns each signed byte into 0 to 255, so a stored -64 prints as 192.
        return getRecordName() + " A " + (address[0] & 0xFF) + "." + (address[1] & 0xFF) + "." + (address[2] & 0xFF) + "." + (address[3] & 0xFF);
    }
}
