package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetWebConfigurationMsg$Handler extends EventHandler {

    public void handle(SetWebConfigurationMsg msg);
}
