/*
 * Event handler interface that receives PropertyEditEvent objects through handleEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceChangeHandler extends EventHandler {

    void handleEvent(PropertyEditEvent event);
}
