package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): NoopEvent.
 */
public interface NoopHandler extends EventHandler {

    /**
     * Called for each NoopEvent whose accept() dispatches to this handler.
     */
    void handle(NoopEvent event);
}
