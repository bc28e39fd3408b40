/*
 * Marks a POST request by its class and passes all arguments unchanged to RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP POST request.
 */
public class PostRequest extends RequestMessage {

    public PostRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
