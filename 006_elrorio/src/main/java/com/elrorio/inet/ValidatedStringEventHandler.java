package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ValidatedStringEvent.
 */
public interface ValidatedStringEventHandler extends EventHandler {

    /**
     * Called once for each ValidatedStringEvent offered to this handler.
     */
    void handle(ValidatedStringEvent event);
}
