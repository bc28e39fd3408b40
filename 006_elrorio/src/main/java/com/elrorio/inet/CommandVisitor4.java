package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): IndexedCommand.
 */
public interface CommandVisitor4 extends EventHandler {

    /**
     * Called with each IndexedCommand whose accept() reaches this handler.
     */
    void visit(IndexedCommand event);
}
