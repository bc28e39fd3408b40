package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): DatedCommand.
 */
public interface DatedCommandHandler extends EventHandler {

    /**
     * Called with each DatedCommand whose accept() reaches this handler.
     */
    void handle(DatedCommand event);
}
