package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): HexDataMessage.
 */
public interface DataVisitor2 extends EventHandler {

    /**
     * Called with each HexDataMessage whose accept() reaches this handler.
     */
    void visit(HexDataMessage event);
}
