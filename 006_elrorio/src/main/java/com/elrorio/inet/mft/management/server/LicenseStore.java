package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Fired by LicenseLoader when it has read a licence file: the licence checks (LicenseChecker: revocation
 * list, ProductLicenseHandler: product, HandlerRegistry: known licence type) may deny it, and a denied
 * licence is not installed.
 */
public class LicenseStore extends PermissionRequest {

    /** Switches of the licence code paths (0: normal). */
    public static int mode;
    public static int breakFlag;
    public static int debugCounter;

    /**
     * Never null: the constructor asserts it before storing.
     */
    private final License license;

    public LicenseStore(EventContext context, License license) {
        super(context);
        Assert.notNull(license);
        this.license = license;
    }

    public License getLicense() {
        return license;
    }

    /**
     * Every check handler runs first. assertNotDenied then throws PermissionException if any of
     * them denied the licence, so only a normal return lets the caller go on with it.
     */
    public LicenseStore execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).checkLicense(this);
    }

    public interface Handler extends EventHandler {
        void checkLicense(LicenseStore request);
    }
}
