package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface MakeDirMsg$Handler
    extends EventHandler {


  void handle(MakeDirMsg makeDirMsg);
}
