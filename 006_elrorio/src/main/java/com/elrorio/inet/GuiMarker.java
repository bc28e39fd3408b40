package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): DatedEvent.
 */
public interface GuiMarker extends EventHandler {

    void handle(DatedEvent event);
}
