package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ServiceCreateRequest.
 */
public interface ServiceCreateHandler extends EventHandler {

    /**
     * Every handler registered for ServiceCreateRequest must implement this.
     */
    void handleConfigEvent(ServiceCreateRequest event);
}
