package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): HexDigestEvent.
 */
public interface DigestEventHandler extends EventHandler {

    /**
     * Called with each HexDigestEvent whose accept() reaches this handler.
     */
    void handle(HexDigestEvent event);
}
