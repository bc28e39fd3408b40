package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether the licence allows the key store (LicenseEnforcer denies it otherwise); KeystoreService asks before it hands out keys.
 */
public class KeystoreSaver extends PermissionRequest {

    public KeystoreSaver(EventContext context) {
        super(context);
    }

    public KeystoreSaver execute() throws PermissionException {
        // With no handler, or none that denies, execute returns normally; a denial throws a
        // PermissionException.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Handlers bound for this request must implement KeystoreSaver.Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle7(this);
    }

    public interface Handler extends EventHandler {
        void handle7(KeystoreSaver request);
    }
}
