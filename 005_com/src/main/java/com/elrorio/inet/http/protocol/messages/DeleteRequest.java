/*
 * Marks a DELETE request by its class alone and passes every argument unchanged to RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP DELETE request.
 */
public class DeleteRequest extends RequestMessage {

    public DeleteRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
