package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): CountPermissionRequest.
 */
public interface ExpiryHandler extends EventHandler {

    /**
     * This is called once for each CountPermissionRequest that reaches the handler.
     */
    void handle(CountPermissionRequest event);
}
