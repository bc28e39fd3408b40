package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DefaultConfigurationsMsg$Handler extends EventHandler {
  public void handle(DefaultConfigurationsMsg msg);
}
