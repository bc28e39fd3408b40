package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Quota event handler.
 *
 */
public interface QuotaHandler extends EventHandler {

    /**
     * Process an event.
     *
     * @param event an event to process.
     */
    void process(QuotaEvent event);
}
