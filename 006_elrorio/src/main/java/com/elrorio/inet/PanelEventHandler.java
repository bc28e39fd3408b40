package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ValueEvent.
 */
public interface PanelEventHandler extends EventHandler {

    /**
     * Called for each ValueEvent whose accept() dispatches to this handler.
     */
    void handle(ValueEvent event);
}
