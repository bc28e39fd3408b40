package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorsMsg$Handler extends EventHandler {

  //~ Methods ----------------------------------------------------------------------------------------------------

  void handle(DirectoryMonitorsMsg msg);
}
