package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface SwitchUiMsg$Handler
    extends EventHandler {


  void handle(SwitchUiMsg switchUiMsg);
}
