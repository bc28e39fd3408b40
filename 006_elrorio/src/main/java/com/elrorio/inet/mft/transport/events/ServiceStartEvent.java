/*
 * Reports a service start attempt, giving the service name, the address it listens on and whether
 * the start succeeded. No client is involved, so only the server side of the base event's
 * addresses is filled.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a service starts (or fails to), with the address it listens on.
 */
public class ServiceStartEvent extends AbstractTransportEvent {

    private final String service;

    private final boolean success;

    public ServiceStartEvent(EventContext context, String service, String serverIP, int serverPort, boolean success) {
        // A service start has no client, so the client address is null and the client port is 0.
        super(context, serverIP, serverPort, null, 0);
        this.service = service;
        this.success = success;
    }

    public String getService() {
        return service;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServiceStartEvent event);
    }
}
