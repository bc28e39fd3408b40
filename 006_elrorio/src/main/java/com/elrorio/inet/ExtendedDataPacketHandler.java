package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ExtendedDataPacket.
 */
public interface ExtendedDataPacketHandler extends EventHandler {

    /**
     * ExtendedDataPacket passes itself here when its accept() runs with this handler.
     */
    void handle(ExtendedDataPacket event);
}
