package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetKeystoreMsg$Handler extends EventHandler {

    void handle(GetKeystoreMsg msg);
}
