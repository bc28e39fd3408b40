package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetEventServiceMsg$Handler extends EventHandler {
    void handle(SetEventServiceMsg message);
}
