/*
 * Handler contract that receives a DurationCalculator through handleDuration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public abstract interface ServiceEventHandler2
  extends EventHandler
{
  public abstract void handleDuration(DurationCalculator calculator);
}
