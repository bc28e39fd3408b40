package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.application.ApplicationDestroyedEvent;

class ApplicationShutdown implements Runnable {
  private final GuiClientApplication application;

  ApplicationShutdown(GuiClientApplication application) {
    this.application = application;
  }

  public void run() {
    new ApplicationDestroyedEvent(application).fire();
  }
}
