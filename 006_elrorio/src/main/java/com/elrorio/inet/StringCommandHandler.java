package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringCommand.
 */
public interface StringCommandHandler extends EventHandler {

    /**
     * Callback for each StringCommand offered to this handler.
     */
    void handle(StringCommand event);
}
