/*
 * Event handler contract whose single handle method receives a SeekEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface NodeCloseHandler extends EventHandler {


// Operations ----------------------------------------------------------------

   public void handle(SeekEvent event);

}
