package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.util.event.EventHandler;

public interface MkcolMsg$Handler extends EventHandler {

    void handle(MkcolMsg mkcolMsg);

}
