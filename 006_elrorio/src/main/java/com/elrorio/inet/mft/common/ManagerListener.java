package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/** Told of management clients connecting and disconnecting. */
public interface ManagerListener extends EventHandler {

    /**
     * Both events go to the same listener, and both carry the client's host.
     */
    void handleManagerConnected(ManagerConnectedEvent event);

    void handleManagerDisconnected(ManagerDisconnectedEvent event);
}
