package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): BytePayloadMessage.
 */
public interface HexVisitor extends EventHandler {

    /**
     * Called for each BytePayloadMessage whose accept() dispatches to this handler.
     */
    void visit(BytePayloadMessage event);
}
