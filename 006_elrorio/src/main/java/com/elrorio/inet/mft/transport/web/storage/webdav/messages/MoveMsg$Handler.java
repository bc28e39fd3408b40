package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.util.event.EventHandler;

public interface MoveMsg$Handler extends EventHandler {

    void handle(MoveMsg moveMsg);

}
