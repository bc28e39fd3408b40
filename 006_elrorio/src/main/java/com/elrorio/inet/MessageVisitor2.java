package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): NamedParameterMessage.
 */
public interface MessageVisitor2 extends EventHandler {

    /**
     * Called for each NamedParameterMessage whose accept() dispatches to this visitor.
     */
    void visit(NamedParameterMessage event);
}
