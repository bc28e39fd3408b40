/*
 * Handler contract through which CountRequest events reach their listeners.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.util.event.EventHandler;

public abstract interface FileEventHandler
  extends EventHandler
{
  public abstract void handleCount(CountRequest request);
}
