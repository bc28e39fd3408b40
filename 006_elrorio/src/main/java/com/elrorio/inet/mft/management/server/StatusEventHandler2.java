/*
 * Handler contract that receives StatusEvent objects from the GUI containers package through
 * handleStatus.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.gui.containers.StatusEvent;

import com.elrorio.util.event.EventHandler;

public abstract interface StatusEventHandler2
  extends EventHandler
{
  public abstract void handleStatus(StatusEvent event);
}
