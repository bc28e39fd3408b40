/*
 * Event handler contract whose single handle method receives an OpenEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface NodeEventHandler extends EventHandler {

// Operations ----------------------------------------------------------------

    public void handle(OpenEvent event);
}
