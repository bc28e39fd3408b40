package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ByteRangeCommand.
 */
public interface ByteRangeCommandHandler extends EventHandler {

    /**
     * Called from the accept() of each ByteRangeCommand that is given this handler.
     */
    void handle(ByteRangeCommand event);
}
