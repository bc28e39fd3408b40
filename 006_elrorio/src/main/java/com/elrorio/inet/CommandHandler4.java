package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ParameterizedCommand2.
 */
public interface CommandHandler4 extends EventHandler {

    /**
     * Called with each ParameterizedCommand2 whose accept() reaches this handler.
     */
    void handle(ParameterizedCommand2 event);
}
