package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetWebConfigurationMsg$Handler extends EventHandler {
    public void handle(GetWebConfigurationMsg msg);
}
