/*
 * Handler callback that receives a ServiceEvent2 through handleResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface EventResultHandler extends EventHandler
{
  public void handleResult(ServiceEvent2 e);
}
