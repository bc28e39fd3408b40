/*
 * Marks a PUT request by its class and passes all arguments unchanged to RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP PUT request.
 */
public class PutRequest extends RequestMessage {

    public PutRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
