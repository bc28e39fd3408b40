package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ServiceRequest.
 */
public interface ConnectionAware extends EventHandler {

    /**
     * Called with each ServiceRequest whose accept() reaches this handler.
     */
    void handleServiceRequest(ServiceRequest event);
}
