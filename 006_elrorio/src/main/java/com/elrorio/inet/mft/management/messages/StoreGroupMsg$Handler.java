package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreGroupMsg$Handler extends EventHandler {    
	
    void handle(StoreGroupMsg msg);
    
}
