/*
 * Marks a PATCH request by its class alone and passes every argument unchanged to RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP PATCH request.
 */
public class PatchRequest extends RequestMessage {

    public PatchRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
