package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ValueCommand.
 */
public interface ValueCommandListener extends EventHandler {

    /**
     * Called once for each ValueCommand offered to this handler.
     */
    void handle(ValueCommand event);
}
