package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DBDriversMsg$Handler extends EventHandler {
  public void handle(DBDriversMsg msg);
}
