package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteMsg$Handler extends EventHandler {

    void handle(DeleteMsg deleteMsg);

}
