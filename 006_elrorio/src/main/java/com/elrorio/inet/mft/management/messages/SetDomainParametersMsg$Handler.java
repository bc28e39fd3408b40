package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetDomainParametersMsg$Handler extends EventHandler {
    
    public void handle(SetDomainParametersMsg msg);
}
