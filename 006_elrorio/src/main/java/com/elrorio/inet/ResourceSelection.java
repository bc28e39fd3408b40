package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringPairMessage.
 */
public interface ResourceSelection extends EventHandler {

    /**
     * Callback for each StringPairMessage offered to this handler.
     */
    void handle(StringPairMessage event);
}
