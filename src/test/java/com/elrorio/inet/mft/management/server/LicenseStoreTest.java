package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of the licence limits the server keeps in force. */
public class LicenseStoreTest {

    @Test
    public void limitsAreExceededOnlyBeyondTheirValue() {
        ServiceVersion sessions = new ServiceVersion(25L, 0L);
        assertFalse(sessions.isExceeded(25, null, 0L));
        assertTrue(sessions.isExceeded(26, null, 0L));
        assertFalse(new ServiceVersion(0L, 0L).isExceeded(Long.MAX_VALUE - 1, null, 0L));
    }
}
