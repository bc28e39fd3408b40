package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface UploadMsg$Handler
    extends EventHandler {


  void handle(UploadMsg upload);
}
