/*
 * Handler contract for receiving HandlerEvent notifications through handle.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public abstract interface SessionEventHandler
  extends EventHandler
{
  public abstract void handle(HandlerEvent event);
}
