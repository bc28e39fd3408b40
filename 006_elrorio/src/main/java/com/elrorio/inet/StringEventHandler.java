package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringEvent.
 */
public interface StringEventHandler extends EventHandler {

    /**
     * Callback for each StringEvent offered to this handler.
     */
    void handle(StringEvent event);
}
