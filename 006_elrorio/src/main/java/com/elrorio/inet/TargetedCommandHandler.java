package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): TargetedCommand.
 */
public interface TargetedCommandHandler extends EventHandler {

    /**
     * Called once for each TargetedCommand offered to this handler.
     */
    void handle(TargetedCommand event);
}
