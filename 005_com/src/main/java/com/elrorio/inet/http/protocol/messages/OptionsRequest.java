/*
 * Marks an OPTIONS request by its class alone and passes every argument unchanged to
 * RequestMessage.
 */
package com.elrorio.inet.http.protocol.messages;

import java.io.InputStream;

/**
 * An HTTP OPTIONS request.
 */
public class OptionsRequest extends RequestMessage {

    public OptionsRequest(String uri, String protocolVersion, Header[] headers, InputStream body) {
        super(uri, protocolVersion, headers, body);
    }
}
