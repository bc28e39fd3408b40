package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): TransferOffsetEvent.
 */
public interface TransferOffsetHandler extends EventHandler {

    void handle(TransferOffsetEvent event);
}
