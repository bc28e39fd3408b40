package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): TransferLengthEvent.
 */
public interface TransferLengthHandler extends EventHandler {

    void process(TransferLengthEvent event);
}
