package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface CwdMsg$Handler extends EventHandler {
    void handle(CwdMsg msg);
}
