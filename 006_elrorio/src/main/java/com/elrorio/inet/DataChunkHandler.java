package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): DataChunk.
 */
public interface DataChunkHandler extends EventHandler {

    /**
     * Called with each DataChunk whose accept() reaches this handler.
     */
    void onDataChunk(DataChunk event);
}
