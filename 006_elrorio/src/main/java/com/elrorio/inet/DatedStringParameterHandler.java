package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): DatedStringParameter.
 */
public interface DatedStringParameterHandler extends EventHandler {

    /**
     * Called with each DatedStringParameter whose accept() reaches this handler.
     */
    void handle(DatedStringParameter event);
}
