package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): HexDataEvent2.
 */
public interface BinaryVisitor extends EventHandler {

    /**
     * Called from the accept() of each HexDataEvent2 that is given this handler.
     */
    void visit(HexDataEvent2 event);
}
