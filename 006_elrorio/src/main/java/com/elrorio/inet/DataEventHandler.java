package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): DataEvent.
 */
public interface DataEventHandler extends EventHandler {

    /**
     * Called with each DataEvent whose accept() reaches this handler.
     */
    void onData(DataEvent event);
}
