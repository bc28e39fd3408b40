/*
 * Handler contract whose handle method receives ListenerEvent objects.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface FileEventHandler extends EventHandler {

    void handle(ListenerEvent event);

}
