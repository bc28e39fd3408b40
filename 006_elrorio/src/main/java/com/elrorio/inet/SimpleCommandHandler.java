package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): SimpleCommand.
 */
public interface SimpleCommandHandler extends EventHandler {

    /**
     * Callback for each SimpleCommand offered to this handler.
     */
    void handle(SimpleCommand event);
}
