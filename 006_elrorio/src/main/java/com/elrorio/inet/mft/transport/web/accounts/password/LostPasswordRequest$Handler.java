package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.event.EventHandler;

interface LostPasswordRequest$Handler extends EventHandler {
    public void handle(LostPasswordRequest lostPasswordRequest);
}
