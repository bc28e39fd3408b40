package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetPasswordServiceMsg$Handler extends EventHandler {

    public void handle(SetPasswordServiceMsg msg);

}
