package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): OffsetEvent.
 */
public interface OffsetListener extends EventHandler {

    /**
     * Called by an OffsetEvent's accept with that event.
     */
    void handle(OffsetEvent event);
}
