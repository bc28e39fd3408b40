/*
 * Event handler contract whose single handle method receives a CloseEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface NodeOpenHandler extends EventHandler {

// Operations ----------------------------------------------------------------

   public void handle(CloseEvent event);

}
