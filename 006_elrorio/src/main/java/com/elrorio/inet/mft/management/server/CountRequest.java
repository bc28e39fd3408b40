package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether one more domain is allowed (LicenseEnforcer checks the number of domains against the licence session limit); DomainManager asks when it creates a domain.
 */
public class CountRequest extends PermissionRequest {

    public CountRequest(EventContext context) {
        super(context);
    }

    public CountRequest execute() throws PermissionException {
        // Any handler may deny. With no handler, or none that denies, execute returns normally; a
        // denial throws a PermissionException.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Handlers bound for this request must be FileEventHandler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((FileEventHandler) handler).handleCount(this);
    }
}
