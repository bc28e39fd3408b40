package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the installed licence (LicenseLoader reads and checks the licence file); the licence given
 * at construction stays when nobody supplies one.
 */
public class LicenseBuilder extends Event {

    private License license;

    public LicenseBuilder(EventContext context, License license) {
        super(context);
        // This may be null. It then stays null unless a handler supplies a licence.
        this.license = license;
    }

    public void setLicense(License license) {
        // A null from a handler also overwrites the licence given at construction.
        this.license = license;
        setHandled();
    }

    public License getLicense() {
        return license;
    }

    /**
     * There is no handled check. With no handler, the licence given at construction is returned.
     */
    public LicenseBuilder process() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).loadLicense(this);
    }

    public interface Handler extends EventHandler {
        void loadLicense(LicenseBuilder request);
    }
}
