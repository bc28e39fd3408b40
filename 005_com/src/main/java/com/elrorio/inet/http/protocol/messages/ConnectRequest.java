/*
 * Marks a CONNECT request by its class alone and passes every argument unchanged to
 * RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP CONNECT request.
 */
public class ConnectRequest extends RequestMessage {

    public ConnectRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
