package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): DataTransferMessage.
 */
public interface DataTransferHandler extends EventHandler {

    /**
     * Called with each DataTransferMessage whose accept() reaches this handler.
     */
    void onDataTransfer(DataTransferMessage event);
}
