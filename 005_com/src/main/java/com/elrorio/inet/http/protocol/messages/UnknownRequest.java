package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * A request with a method the codec does not know.
 */
public class UnknownRequest extends RequestMessage {

    public UnknownRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
