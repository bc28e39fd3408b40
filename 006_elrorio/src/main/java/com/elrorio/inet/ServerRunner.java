package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): MarkerEvent.
 */
public interface ServerRunner extends EventHandler {

    /**
     * Callback for each MarkerEvent offered to this handler.
     */
    void handle(MarkerEvent event);
}
