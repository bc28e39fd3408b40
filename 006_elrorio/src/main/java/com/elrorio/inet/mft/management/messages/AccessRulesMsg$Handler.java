package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface AccessRulesMsg$Handler extends EventHandler {
  public void handle(AccessRulesMsg msg);
}
