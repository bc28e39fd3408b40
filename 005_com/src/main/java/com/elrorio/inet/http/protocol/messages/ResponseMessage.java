/*
 * Holds a parsed status line, the header array and the body stream as public final fields; the
 * array and stream are stored as given.
 */
package com.elrorio.inet.http.protocol.messages;

import com.elrorio.util.ArgChecks;

import java.io.InputStream;

/**
 * An HTTP response: status line, headers and the body still to be read.
 */
public class ResponseMessage extends Message {

    public final String protocolVersion;
    /**
     * As a primitive int the status code gets no ArgChecks call and no range check, so any value
     * is accepted.
     */
    public final int statusCode;
    public final String reasonPhrase;
    public final Header[] headers;
    public final InputStream body;

    public ResponseMessage(String protocolVersion, int statusCode, String reasonPhrase, Header[] headers,
                           InputStream body) {
        ArgChecks.checkNotNull(protocolVersion);
        this.protocolVersion = protocolVersion;
        this.statusCode = statusCode;
        ArgChecks.checkNotNull(reasonPhrase);
        this.reasonPhrase = reasonPhrase;
        ArgChecks.checkNotNull(headers);
        this.headers = headers;
        ArgChecks.checkNotNull(body);
        this.body = body;
    }
}
