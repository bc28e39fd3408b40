package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface EmailFileDownloadMsg$Handler extends EventHandler {
    void handle(EmailFileDownloadMsg msg);
}
