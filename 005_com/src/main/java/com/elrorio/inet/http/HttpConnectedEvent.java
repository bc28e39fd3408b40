package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Raised when the client has connected to the server for a request.
 */
public class HttpConnectedEvent extends EventObject {

    /**
     * The URL of the request, with the client as the event source.
     */
    private final String url;

    public HttpConnectedEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
