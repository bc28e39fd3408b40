package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Raised when the client has closed the connection of a request.
 */
public class HttpDisconnectedEvent extends EventObject {

    /**
     * The URL of the request whose connection was closed.
     */
    private final String url;

    public HttpDisconnectedEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
