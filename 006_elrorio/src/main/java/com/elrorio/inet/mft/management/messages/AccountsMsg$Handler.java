package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface AccountsMsg$Handler extends EventHandler {
  public void handle(AccountsMsg msg);
}
