/*
 * Marks a GET request by its class and passes all arguments unchanged to RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP GET request.
 */
public class GetRequest extends RequestMessage {

    public GetRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
