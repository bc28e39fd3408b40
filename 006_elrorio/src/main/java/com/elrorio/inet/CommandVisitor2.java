package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringArgCommand.
 */
public interface CommandVisitor2 extends EventHandler {

    /**
     * Called with each StringArgCommand whose accept() reaches this handler.
     */
    void visit(StringArgCommand event);
}
