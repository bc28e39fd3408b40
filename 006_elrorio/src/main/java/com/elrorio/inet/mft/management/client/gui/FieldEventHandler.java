/*
 * Event handler type whose single method receives a ServiceEvent.
 */
package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.util.event.EventHandler;

public interface FieldEventHandler extends EventHandler {

  void handle(ServiceEvent event);

}
