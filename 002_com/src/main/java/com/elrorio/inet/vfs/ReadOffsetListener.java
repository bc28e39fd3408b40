package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ReadOffsetEvent.
 */
public interface ReadOffsetListener extends EventHandler {

    /**
     * Called by a ReadOffsetEvent's accept with that event.
     */
    void handle(ReadOffsetEvent event);
}
