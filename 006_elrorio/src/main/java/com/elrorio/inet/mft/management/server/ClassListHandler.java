package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ClassListEvent2.
 */
public interface ClassListHandler extends EventHandler {

    /**
     * Called with the event being handled.
     */
    void handle(ClassListEvent2 event);
}
