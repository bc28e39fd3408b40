package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): KeyedDataPacket.
 */
public interface KeyedDataHandler extends EventHandler {

    /**
     * Called for each KeyedDataPacket whose accept() dispatches to this handler.
     */
    void handle(KeyedDataPacket event);
}
