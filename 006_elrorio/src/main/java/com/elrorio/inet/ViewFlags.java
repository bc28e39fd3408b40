package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): KeyValueMessage.
 */
public interface ViewFlags extends EventHandler {

    /**
     * Called once for each KeyValueMessage offered to this handler.
     */
    void keyValueReceived(KeyValueMessage event);
}
