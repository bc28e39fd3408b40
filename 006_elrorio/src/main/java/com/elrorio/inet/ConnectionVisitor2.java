package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ParameterlessMessage.
 */
public interface ConnectionVisitor2 extends EventHandler {

    /**
     * Called with each ParameterlessMessage whose accept() reaches this handler.
     */
    void visit(ParameterlessMessage event);
}
