package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ParameterlessEvent.
 */
public interface ParameterlessEventHandler extends EventHandler {

    /**
     * Called for each ParameterlessEvent whose accept() dispatches to this handler.
     */
    void handle(ParameterlessEvent event);
}
