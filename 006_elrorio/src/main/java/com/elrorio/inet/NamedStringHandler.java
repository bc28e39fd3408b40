package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): NamedStringCommand.
 */
public interface NamedStringHandler extends EventHandler {

    /**
     * Called for each NamedStringCommand whose accept() dispatches to this handler.
     */
    void onNamedString(NamedStringCommand event);
}
