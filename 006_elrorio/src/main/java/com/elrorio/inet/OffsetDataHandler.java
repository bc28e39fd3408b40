package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): OffsetDataEvent.
 */
public interface OffsetDataHandler extends EventHandler {

    /**
     * Called for each OffsetDataEvent whose accept() dispatches to this handler.
     */
    void handle(OffsetDataEvent event);
}
