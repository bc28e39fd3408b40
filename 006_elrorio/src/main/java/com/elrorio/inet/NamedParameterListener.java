package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): NamedParameterEvent.
 */
public interface NamedParameterListener extends EventHandler {

    /**
     * Called for each NamedParameterEvent whose accept() dispatches to this listener.
     */
    void onNamedParameter(NamedParameterEvent event);
}
