package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): CommandEvent.
 */
public interface CommandVisitor extends EventHandler {

    /**
     * Called with each CommandEvent whose accept() reaches this handler.
     */
    void visit(CommandEvent event);
}
