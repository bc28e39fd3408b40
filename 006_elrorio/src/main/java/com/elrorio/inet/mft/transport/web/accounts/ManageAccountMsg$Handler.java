package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.event.EventHandler;

public interface ManageAccountMsg$Handler extends EventHandler {

    void handle(ManageAccountMsg manageAccountMsg);

}
