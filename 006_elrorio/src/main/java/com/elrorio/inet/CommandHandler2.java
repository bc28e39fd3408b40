package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): NamedBlobCommand.
 */
public interface CommandHandler2 extends EventHandler {

    /**
     * Called with each NamedBlobCommand whose accept() reaches this handler.
     */
    void handleNamedBlob(NamedBlobCommand event);
}
