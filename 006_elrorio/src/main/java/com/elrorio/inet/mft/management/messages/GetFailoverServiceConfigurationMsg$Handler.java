package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetFailoverServiceConfigurationMsg$Handler extends EventHandler {
   void handle(GetFailoverServiceConfigurationMsg msg);
}
