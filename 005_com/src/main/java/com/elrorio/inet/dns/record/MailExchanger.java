package com.elrorio.inet.dns.record;

import com.elrorio.inet.dns.DnsInputStream;

import java.io.IOException;

/**
 * An MX record: a mail host of the domain and its preference (lower is tried first).
 */
public class MailExchanger extends DnsRecord {

    private int preference;
    private String mx;

    @Override
    protected void decode(DnsInputStream in) throws IOException {
        // Unsigned 16-bit, from 0 to 65535.
        preference = in.readShort();
        // The host name may be compressed, hence readDomainName.
        mx = in.readDomainName();
    }

    public int getPreference() {
        return preference;
    }

    public String getMX() {
        return mx;
    }

    @Override
    public String toString() {
        return getRecordName() + " MX " + preference + " " + mx;
    }
}
