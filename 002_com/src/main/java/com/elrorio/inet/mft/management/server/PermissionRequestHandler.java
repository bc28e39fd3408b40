package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ServicePermissionRequest.
 */
public interface PermissionRequestHandler extends EventHandler {

    /**
     * ServicePermissionRequest's accept() calls this with itself as the argument.
     */
    void handlePermission(ServicePermissionRequest event);
}
