package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): NameCommand.
 */
public interface TextVisitor extends EventHandler {

    /**
     * NameCommand's accept() calls this with itself as the argument.
     */
    void visit(NameCommand event);
}
