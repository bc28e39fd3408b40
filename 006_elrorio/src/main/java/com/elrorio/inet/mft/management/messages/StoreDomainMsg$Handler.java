package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreDomainMsg$Handler extends EventHandler {    
	
    void handle(StoreDomainMsg msg);
    
}
