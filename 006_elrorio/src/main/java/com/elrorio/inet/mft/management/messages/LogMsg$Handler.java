package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface LogMsg$Handler extends EventHandler {

    void handle(LogMsg msg) ;

}
