package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): TransferSizeEvent.
 */
public interface TransferSizeHandler extends EventHandler {

    void process(TransferSizeEvent event);
}
