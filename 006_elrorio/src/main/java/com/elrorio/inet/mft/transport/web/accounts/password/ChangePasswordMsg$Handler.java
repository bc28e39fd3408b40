package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.event.EventHandler;

public interface ChangePasswordMsg$Handler extends EventHandler {
    public void handle(ChangePasswordMsg changePasswordMsg);
}
