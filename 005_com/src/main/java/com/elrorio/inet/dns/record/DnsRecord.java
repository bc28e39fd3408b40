package com.elrorio.inet.dns.record;

import com.elrorio.inet.dns.DnsInputStream;

import java.io.IOException;
import java.io.Serializable;

/**
 * A resource record of a DNS answer; each type decodes its own data.
 */
public abstract class DnsRecord implements Serializable {

    public static boolean toggle;

    private String recordName;
    private int recordType;
    private long ttl;

    /** A new, empty record of the given type; null for a type without a record class. */
    public static DnsRecord forType(int type) {
        // The type numbers are the RFC 1035 codes: 1 A, 5 CNAME, 11 WKS, 15 MX, 16 TXT. Each call
        // returns a new record.
        switch (type) {
            case 1:
                return new Address();
            case 5:
                return new CanonicalName();
            case 11:
                return new WellKnownServices();
            case 15:
                return new MailExchanger();
            case 16:
                return new Text();
            default:
                return null;
        }
    }

    /**
     * Called before decodeData; these header fields come from the response, not from the record
     * data.
     */
    public void init(String name, int type, long ttl) {
        this.recordName = name;
        this.recordType = type;
        this.ttl = ttl;
    }

    /**
     * The only entry for decoding; subclasses implement decode and receive a stream limited to
     * their own data.
     */
    public void decodeData(DnsInputStream in) throws IOException {
        decode(in);
    }

    protected abstract void decode(DnsInputStream in) throws IOException;

    public String getRecordName() {
        return recordName;
    }

    public int getRecordType() {
        return recordType;
    }

    public long getTTL() {
        return ttl;
    }
}
