package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): PairEvent.
 */
public interface PairEventVisitor extends EventHandler {

    /**
     * Called for each PairEvent whose accept() dispatches to this visitor.
     */
    void onPairEvent(PairEvent event);
}
