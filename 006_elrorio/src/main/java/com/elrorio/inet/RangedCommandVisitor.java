package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): RangedCommand.
 */
public interface RangedCommandVisitor extends EventHandler {

    /**
     * Callback for each RangedCommand event offered to this handler.
     */
    void visit(RangedCommand event);
}
