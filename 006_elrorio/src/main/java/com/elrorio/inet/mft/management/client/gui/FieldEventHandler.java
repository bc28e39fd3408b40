package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.server.ServiceEvent;

import com.elrorio.util.event.EventHandler;

public interface FieldEventHandler extends EventHandler {

  void handle(ServiceEvent event);

}
