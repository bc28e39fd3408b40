package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringMessage.
 */
public interface StringVisitor extends EventHandler {

    /**
     * Callback for each StringMessage offered to this handler.
     */
    void handle(StringMessage event);
}
