package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StopDomainsMsg$Handler extends EventHandler {

    void handle(StopDomainsMsg msg);
}
