package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ExecEvent.
 */
public interface CommandHandler3 extends EventHandler {

    /**
     * Called with each ExecEvent whose accept() reaches this handler.
     */
    void handle(ExecEvent event);
}
