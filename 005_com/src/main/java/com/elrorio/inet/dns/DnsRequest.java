package com.elrorio.inet.dns;

/**
 * A DNS query: the name server to ask, the domain, the record type wanted and the timeout.
 */
public class DnsRequest {

    private final String nameserver;
    private final String domain;
    private int recordType = 255;
    private int timeout = 5000;

    public DnsRequest(String nameserver, String domain) {
        this.nameserver = nameserver;
        this.domain = domain;
    }

    public String getNameserver() {
        return nameserver;
    }

    public String getDomain() {
        return domain;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getTimeout() {
        return timeout;
    }

    /** @param timeout milliseconds to wait for the answer */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
