package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteReportMsg$Handler extends EventHandler {

  //~ Methods ----------------------------------------------------------------------------------------------------

  void handle(DeleteReportMsg msg);
}
