package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): LongCommand.
 */
public interface LongVisitor extends EventHandler {

    /**
     * Called for each LongCommand whose accept() dispatches to this visitor.
     */
    void visit(LongCommand event);
}
