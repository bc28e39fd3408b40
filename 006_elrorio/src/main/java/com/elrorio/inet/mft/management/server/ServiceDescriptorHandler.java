package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Fills in the descriptor of a running service component (ServiceDescriptorEvent2).
 */
public interface ServiceDescriptorHandler extends EventHandler {

    /**
     * Every handler registered for ServiceDescriptorEvent2 must implement this.
     */
    void handleDescriptorEvent(ServiceDescriptorEvent2 event);
}
