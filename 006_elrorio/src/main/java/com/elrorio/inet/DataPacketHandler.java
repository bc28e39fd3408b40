package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): KeyedDataPacket2.
 */
public interface DataPacketHandler extends EventHandler {

    /**
     * Called with each KeyedDataPacket2 whose accept() reaches this handler.
     */
    void handle(KeyedDataPacket2 event);
}
