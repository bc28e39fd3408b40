package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ExchangeEvent.
 */
public interface ExchangeEventHandler extends EventHandler {

    /**
     * ExchangeEvent passes itself here when its accept() runs with this handler.
     */
    void handle(ExchangeEvent event);
}
