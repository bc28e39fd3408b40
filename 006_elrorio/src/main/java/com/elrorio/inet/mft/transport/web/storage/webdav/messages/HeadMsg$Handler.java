package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.util.event.EventHandler;

public interface HeadMsg$Handler extends EventHandler {

    void handle(HeadMsg headMsg);

}
