package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Makes the editor for a property of a field type (handler of PropertyEditEvent).
 */
public interface FeatureAware extends EventHandler {

    /**
     * Called for each property being edited. Implementations set the editor only for the field
     * types they handle.
     */
    void handleEvent(PropertyEditEvent event);
}
