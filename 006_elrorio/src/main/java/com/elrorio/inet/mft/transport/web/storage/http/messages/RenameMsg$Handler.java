package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface RenameMsg$Handler
    extends EventHandler {


  void handle(RenameMsg renameMsg);
}
