package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): TextCommand2.
 */
public interface TextCommand2Listener extends EventHandler {

    /**
     * Called once for each TextCommand2 offered to this handler.
     */
    void handle(TextCommand2 event);
}
