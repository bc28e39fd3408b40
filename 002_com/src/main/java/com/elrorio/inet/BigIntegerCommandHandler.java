package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): BigIntegerCommand.
 */
public interface BigIntegerCommandHandler extends EventHandler {

    /**
     * Called with each BigIntegerCommand that is dispatched to this handler.
     */
    void handle(BigIntegerCommand event);
}
