/*
 * Timer task that fires a new CurrentTimeEvent for the application given at construction each time
 * the timer runs it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.CurrentTimeEvent;

import java.util.TimerTask;

class CurrentTimeTask
  extends TimerTask
{
  private final ServerApplication application;
  
  CurrentTimeTask(ServerApplication application)
  {
    this.application = application;
  }
  
  public void run()
  {
    new CurrentTimeEvent(application).fire();
  }
}
