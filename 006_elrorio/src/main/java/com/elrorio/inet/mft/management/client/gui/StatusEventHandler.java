/*
 * Handler contract whose one method receives HandlerLookupEvent instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {

    public void handle(HandlerLookupEvent event);
}
