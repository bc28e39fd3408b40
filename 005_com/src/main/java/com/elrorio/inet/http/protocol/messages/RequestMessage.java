package com.elrorio.inet.http.protocol.messages;

import com.elrorio.util.ArgChecks;

import java.io.InputStream;

/**
 * An HTTP request: the target URI, the protocol version, the headers and the body. The subclass
 * tells the method.
 */
public abstract class RequestMessage extends Message {

    public final String uri;
    public final String protocolVersion;
    public final Header[] headers;
    public final InputStream body;

    protected RequestMessage(String uri, String protocolVersion, Header[] headers, InputStream body) {
        ArgChecks.checkNotNull(uri);
        this.uri = uri;
        ArgChecks.checkNotNull(protocolVersion);
        this.protocolVersion = protocolVersion;
        ArgChecks.checkNotNull(headers);
        this.headers = headers;
        ArgChecks.checkNotNull(body);
        this.body = body;
    }
}
