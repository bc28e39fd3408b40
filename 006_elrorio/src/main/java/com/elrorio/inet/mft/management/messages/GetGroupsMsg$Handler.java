package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetGroupsMsg$Handler extends EventHandler {
   void handle(GetGroupsMsg msg);
}
