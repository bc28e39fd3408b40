package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): IdDataMessage.
 */
public interface IdDataHandler extends EventHandler {

    /**
     * Called for each IdDataMessage whose accept() dispatches to this handler.
     */
    void handle(IdDataMessage event);
}
