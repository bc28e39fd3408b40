package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The audit-log backup job (README "006: web server and audit-log backup") as far as its code goes:
 * BackupLogApplication declares its command-line option with a hidden (blank) name, and an option must be
 * named, so the program stops when the class is loaded, before it reads the command line.
 */
public class BackupLogStartTest {

    @Test
    public void theBackupStopsAtItsHiddenOptionName() throws Exception {
        try {
            // The argument is never read. The static initialiser throws first, and the JVM wraps
            // its IllegalArgumentException in ExceptionInInitializerError.
            BackupLogApplication.main(new String[] {"sales"});
            fail("the backup's command-line option has a hidden, blank name");
        } catch (ExceptionInInitializerError expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
    }
}
