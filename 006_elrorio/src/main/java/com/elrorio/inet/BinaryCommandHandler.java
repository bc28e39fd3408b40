package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): BinaryCommand.
 */
public interface BinaryCommandHandler extends EventHandler {

    /**
     * Called from the accept() of each BinaryCommand that is given this handler.
     */
    void handle(BinaryCommand event);
}
