/*
 * Handler contract through which virtual file system TransferEvent objects reach listeners.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.vfs.TransferEvent;
import com.elrorio.util.event.EventHandler;

public abstract interface TransferEventHandler
  extends EventHandler
{
  public abstract void handleTransfer(TransferEvent event);
}
