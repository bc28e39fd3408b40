package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): BinaryMessage.
 */
public interface BinaryMessageHandler extends EventHandler {

    /**
     * Called with each BinaryMessage that is dispatched to this handler.
     */
    void handle(BinaryMessage event);
}
