package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): PermissionChecker.
 */
public interface LicenseAware extends EventHandler {

    /**
     * Called by PermissionChecker for each handler bound to it.
     */
    void onPermissionCheck(PermissionChecker event);
}
