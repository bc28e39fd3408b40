/*
 * Asks the handlers of a context for the licence in force and returns it to the caller. execute()
 * runs iterateHandlers(), and accept() calls Handler.supplyLicense. A handler answers through
 * setLicense, and getResult() then returns that licence.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks for the licence in force (LicenseEnforcer answers); null when none. */
public class LicenseInfoLoader extends Event {

    private License license;

    public LicenseInfoLoader(EventContext context) {
        super(context);
    }

    public void setLicense(License license) {
        this.license = license;
        // Stores the licence and marks the event as handled in the same step, so supplying even a
        // null licence counts as an answer.
        setHandled();
    }

    /**
     * Null when no handler called setLicense.
     */
    public License getResult() {
        return license;
    }

    public LicenseInfoLoader execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).supplyLicense(this);
    }

    public interface Handler extends EventHandler {
        void supplyLicense(LicenseInfoLoader request);
    }
}
