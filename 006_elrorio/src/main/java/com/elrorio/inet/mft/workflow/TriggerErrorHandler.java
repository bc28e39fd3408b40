package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): TriggerErrorEvent.
 */
public interface TriggerErrorHandler extends EventHandler {

    /**
     * Receives the TriggerErrorEvent that calls it from its accept.
     */
    void handle(TriggerErrorEvent event);
}
