package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): TargetedEvent.
 */
public interface TargetedEventHandler extends EventHandler {

    /**
     * Called once for each TargetedEvent offered to this handler.
     */
    void onTargeted(TargetedEvent event);
}
