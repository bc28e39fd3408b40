/*
 * Contract for receiving ServiceStatusEvent notifications through the event framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceStatusHandler extends EventHandler {

    public void handleStatusEvent(ServiceStatusEvent servicestatusevent);
}
