package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface ManagerConfigurationMsg$Handler extends EventHandler {

    void handle(ManagerConfigurationMsg msg) ;

}
