package com.elrorio.inet.http;

import java.util.EventListener;

/**
 * Told when an {@link Http} client connects, moves data and disconnects.
 */
public interface HttpListener extends EventListener {

    void connected(HttpConnectedEvent event);

    /**
     * Called repeatedly while a body moves, with the running byte count.
     */
    void progress(HttpProgressEvent event);

    void disconnected(HttpDisconnectedEvent event);
}
