package com.elrorio.inspect;

import com.elrorio.inet.dns.DnsResponse;

import java.io.Serializable;
import java.util.Date;

/**
 * A DNS answer kept in the inspector's cache file, with the date it expires.
 */
class DnsResponseCached implements Serializable {

    private final DnsResponse response;
    private final Date date;

    DnsResponseCached(DnsResponse response, int days) {
        this.response = response;
        // days is widened to long before multiplying, so 30 days gives 2,592,000,000 ms without
        // int overflow. Zero days expires now.
        this.date = new Date(System.currentTimeMillis() + days * 24L * 60 * 60 * 1000);
    }

    DnsResponse getResponse() {
        return response;
    }

    Date getDate() {
        return date;
    }
}
