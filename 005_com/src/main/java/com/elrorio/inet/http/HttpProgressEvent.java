package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Raised while a request body is sent or a response body read: the bytes so far and the direction.
 */
public class HttpProgressEvent extends EventObject {

    private final String url;
    private final long currentSize;
    /**
     * currentSize counts all bytes so far in this body, not the last block. Values of direction
     * are set by whoever raises the event.
     */
    private final int direction;

    public HttpProgressEvent(Object source, String url, long currentSize, int direction) {
        super(source);
        this.url = url;
        this.currentSize = currentSize;
        this.direction = direction;
    }

    public String getUrl() {
        return url;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public int getDirection() {
        return direction;
    }
}
