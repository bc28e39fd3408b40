/*
 * Runs each facade constructor through refuses, which passes only when construction fails with a
 * LinkageError whose printed stack trace, causes included, mentions LicenseChecker.
 */
package com.elrorio.inet.ssh;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.scp.Scp;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.ssh.util.SshParameters;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.junit.Test;

/** The SSH, SFTP and SCP facades refuse to start without a licence: their licence check cannot load. */
public class SshFacadeLicenceTest {

    /**
     * The cast on null picks the constructor overload that takes a KeyPair.
     */
    private static final SshParameters PARAMETERS =
            new SshParameters("127.0.0.1", 22, "ann", "secret", (java.security.KeyPair) null);

    /**
     * Returning normally fails the test, and the AssertionError from fail, like any throwable
     * other than a LinkageError, is not caught and fails it too; the trace is printed so that a
     * nested cause naming the class also counts.
     */
    private static void refuses(Runnable start) {
        try {
            start.run();
            fail("started without a licence");
        } catch (LinkageError expected) {
            StringWriter trace = new StringWriter();
            expected.printStackTrace(new PrintWriter(trace));
            assertTrue(trace.toString(), trace.toString().contains("LicenseChecker"));
        }
    }

    @Test
    public void facadesRefuseWithoutLicence() {
        refuses(() -> new Ssh(PARAMETERS));
        refuses(() -> new Sftp(PARAMETERS));
        refuses(() -> new Scp(PARAMETERS));
    }
}
