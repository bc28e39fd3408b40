package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringValueRequest.
 */
public interface CommandListener extends EventHandler {

    /**
     * Called with each StringValueRequest whose accept() reaches this handler.
     */
    void handle(StringValueRequest event);
}
