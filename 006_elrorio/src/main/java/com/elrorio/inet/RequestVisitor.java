package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ThreeFieldMessage.
 */
public interface RequestVisitor extends EventHandler {

    /**
     * Callback for each ThreeFieldMessage offered to this handler.
     */
    void visit(ThreeFieldMessage event);
}
