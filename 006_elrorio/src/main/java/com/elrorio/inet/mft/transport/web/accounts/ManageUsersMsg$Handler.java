package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.event.EventHandler;

 public interface ManageUsersMsg$Handler extends EventHandler {

        public void handle(ManageUsersMsg manageUsersMsg);
    }
