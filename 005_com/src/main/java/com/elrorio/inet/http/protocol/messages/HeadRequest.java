/*
 * Marks a HEAD request by its class and passes all arguments unchanged to RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP HEAD request.
 */
public class HeadRequest extends RequestMessage {

    public HeadRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
