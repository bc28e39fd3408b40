package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ClearMessage.
 */
public interface ClearVisitor extends EventHandler {

    /**
     * Called from the accept() of each ClearMessage that is given this handler.
     */
    void visit(ClearMessage event);
}
