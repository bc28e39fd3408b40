package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): EmptyCommand2.
 */
public interface EmptyCommandHandler extends EventHandler {

    /**
     * Called with each EmptyCommand2 whose accept() reaches this handler.
     */
    void onEmptyCommand(EmptyCommand2 event);
}
