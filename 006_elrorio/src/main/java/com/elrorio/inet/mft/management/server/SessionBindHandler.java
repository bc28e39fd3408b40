package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Stores the configuration of its service from a SessionBindRequest.
 */
public interface SessionBindHandler extends EventHandler {

    /**
     * A failure recorded through request.setFailure is rethrown by dispatch once every handler has
     * run.
     */
    void handleRequest(SessionBindRequest request);
}
