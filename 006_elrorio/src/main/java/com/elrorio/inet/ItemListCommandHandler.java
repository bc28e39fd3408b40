package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ItemListCommand.
 */
public interface ItemListCommandHandler extends EventHandler {

    /**
     * Called for each ItemListCommand whose accept() dispatches to this handler.
     */
    void handle(ItemListCommand event);
}
