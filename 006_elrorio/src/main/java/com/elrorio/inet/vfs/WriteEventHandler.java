package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): WriteEvent.
 */
public interface WriteEventHandler extends EventHandler {

    void handle(WriteEvent event);
}
