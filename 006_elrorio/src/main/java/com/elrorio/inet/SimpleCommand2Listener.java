package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): SimpleCommand2.
 */
public interface SimpleCommand2Listener extends EventHandler {

    /**
     * Callback for each SimpleCommand2 offered to this handler.
     */
    void handle(SimpleCommand2 event);
}
