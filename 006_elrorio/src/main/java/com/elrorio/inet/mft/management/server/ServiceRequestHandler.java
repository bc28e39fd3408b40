package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ServiceRequest.
 */
public interface ServiceRequestHandler extends EventHandler {

    /**
     * Every handler registered for ServiceRequest must implement this.
     */
    void handleServiceRequest(ServiceRequest event);
}
