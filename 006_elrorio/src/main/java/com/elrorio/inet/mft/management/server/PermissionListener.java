package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * A restriction or licence handler asked whether a service may be bound.
 */
public interface PermissionListener extends EventHandler {

    /**
     * Called once for each BindRequest that asks whether a service may be bound.
     */
    void onEvent(BindRequest request);
}
