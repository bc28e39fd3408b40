package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): SequencePacket.
 */
public interface SequenceHandler extends EventHandler {

    /**
     * Callback for each SequencePacket offered to this handler.
     */
    void handle(SequencePacket event);
}
