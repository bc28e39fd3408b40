package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): DataMessage3.
 */
public interface MessageHandler extends EventHandler {

    /**
     * Called for each DataMessage3 whose accept() dispatches to this handler.
     */
    void handle(DataMessage3 event);
}
