/*
 * Handler contract for receiving BindingEvent notifications through handle.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.util.event.EventHandler;

public abstract interface ConfigEventHandler2
  extends EventHandler
{
  public abstract void handle(BindingEvent event);
}
