package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ListMessage.
 */
public interface ListVisitor extends EventHandler {

    /**
     * Called for each ListMessage whose accept() dispatches to this visitor.
     */
    void visit(ListMessage event);
}
