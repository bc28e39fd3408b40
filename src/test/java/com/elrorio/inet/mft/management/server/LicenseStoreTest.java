package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;

import org.junit.Test;

/** Rules of the licence checks the server keeps in force. */
public class LicenseStoreTest {

    private static License license() {
        return new License("product", "owner", "type", null, null);
    }

    @Test
    public void aLicenceNoCheckRefusesIsAccepted() throws Exception {
        License license = license();
        assertSame(license, new LicenseStore(new CommonEventContext(), license).execute().getLicense());
    }

    @Test
    public void aLicenceACheckRefusesIsDenied() {
        CommonEventContext context = new CommonEventContext();
        context.bind(LicenseStore.class, new LicenseStore.Handler() {
            public void checkLicense(LicenseStore request) {
                request.setDenied(new PermissionException("revoked"));
            }
        });
        try {
            new LicenseStore(context, license()).execute();
            fail("a denied licence must not pass");
        } catch (PermissionException expected) {
        }
    }

    @Test
    public void limitsAreExceededOnlyBeyondTheirValue() {
        ServiceVersion sessions = new ServiceVersion(25L, 0L);
        assertFalse(sessions.isExceeded(25, null, 0L));
        assertTrue(sessions.isExceeded(26, null, 0L));
        assertFalse(new ServiceVersion(0L, 0L).isExceeded(Long.MAX_VALUE - 1, null, 0L));
    }
}
