package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): BareMessage.
 */
public interface NameBinding extends EventHandler {

    /**
     * Called for each BareMessage whose accept() dispatches to this handler.
     */
    void bareMessageReceived(BareMessage event);
}
