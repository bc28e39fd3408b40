package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): DataMessage4.
 */
public interface DataMessage4Listener extends EventHandler {

    /**
     * Called with each DataMessage4 whose accept() reaches this handler.
     */
    void handle(DataMessage4 event);
}
