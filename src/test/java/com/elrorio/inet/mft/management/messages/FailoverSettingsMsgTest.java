package com.elrorio.inet.mft.management.messages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;

import org.junit.Test;

/**
 * Failover settings as the manager sends them (the server's failover service is left out of the build): the
 * service restarts failover when the partner's binding or the switch change.
 */
public class FailoverSettingsMsgTest {

    /**
     * Only host, port and the enabled switch vary; the other arguments stay fixed.
     */
    private static FailoverServiceConfiguration settings(String host, int port, boolean enabled) {
        return new FailoverServiceConfiguration(new ManagerConfiguration(host, port, "pw", 5000L, false), "backup", enabled);
    }

    @Test
    public void aBindingOrSwitchChangeCounts() {
        FailoverServiceConfiguration current = settings("localhost", 10880, true);
        // equals compares by value, so an identical configuration is equal. Changing the port
        // (10880 to 10881) or switching failover off makes it unequal.
        assertTrue(current.equals(settings("localhost", 10880, true)));
        assertFalse(current.equals(settings("localhost", 10881, true)));
        assertFalse(current.equals(settings("localhost", 10880, false)));
    }
}
