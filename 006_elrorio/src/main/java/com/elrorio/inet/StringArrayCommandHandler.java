package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringArrayCommand.
 */
public interface StringArrayCommandHandler extends EventHandler {

    /**
     * Callback for each StringArrayCommand offered to this handler.
     */
    void handle(StringArrayCommand event);
}
