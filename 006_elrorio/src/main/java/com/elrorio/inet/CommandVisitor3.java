package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): FileSetCommand, ParameterizedCommand.
 */
public interface CommandVisitor3 extends EventHandler {

    /**
     * A handler takes both event types; each event calls only its own method.
     */
    void handle(FileSetCommand event);

    void visit(ParameterizedCommand event);
}
