package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ServiceDispatchEvent.
 */
public interface ServiceEventHandler3 extends EventHandler {

    /**
     * Every handler registered for ServiceDispatchEvent must implement this.
     */
    void handleServiceDispatch(ServiceDispatchEvent event);
}
