package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.util.event.EventHandler;

public interface PropfindMsg$Handler extends EventHandler {

    void handle(PropfindMsg propfindMsg);

}
