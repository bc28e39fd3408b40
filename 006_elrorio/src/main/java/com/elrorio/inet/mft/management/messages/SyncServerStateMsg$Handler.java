package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SyncServerStateMsg$Handler extends EventHandler {

    void handle(SyncServerStateMsg syncServerStateMsg);

}
