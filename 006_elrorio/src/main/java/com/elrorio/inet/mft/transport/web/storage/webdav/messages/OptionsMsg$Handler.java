package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.util.event.EventHandler;

public interface OptionsMsg$Handler extends EventHandler {

    void handle(OptionsMsg optionsMsg);

}
