package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ReadEvent.
 */
public interface ReadEventHandler extends EventHandler {

    void handle(ReadEvent event);
}
