package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): SizedCommand.
 */
public interface SizedCommandVisitor extends EventHandler {

    /**
     * Callback for each SizedCommand offered to this handler.
     */
    void visit(SizedCommand event);
}
