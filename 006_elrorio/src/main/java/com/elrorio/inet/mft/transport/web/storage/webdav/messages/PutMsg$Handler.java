package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.util.event.EventHandler;

public interface PutMsg$Handler extends EventHandler {

    void handle(PutMsg putMsg);

}
