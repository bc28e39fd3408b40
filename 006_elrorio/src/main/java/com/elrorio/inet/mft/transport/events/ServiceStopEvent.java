/*
 * Reports that a named service stopped, with the server address and port it used. The event has no
 * client, so the base event gets only server values.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a service stops.
 */
public class ServiceStopEvent extends AbstractTransportEvent {

    private final String service;

    public ServiceStopEvent(EventContext context, String service, String serverIP, int serverPort) {
        // The client address is null and the client port is 0, because a stopping service has no
        // client.
        super(context, serverIP, serverPort, null, 0);
        this.service = service;
    }

    public String getService() {
        return service;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServiceStopEvent event);
    }
}
