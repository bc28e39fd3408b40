/*
 * Marks a TRACE request by its class alone and passes every argument unchanged to RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP TRACE request.
 */
public class TraceRequest extends RequestMessage {

    public TraceRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
