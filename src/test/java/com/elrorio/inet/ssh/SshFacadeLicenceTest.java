package com.elrorio.inet.ssh;

import static org.junit.Assert.fail;

import com.elrorio.inet.scp.Scp;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.ssh.util.SshParameters;
import org.junit.Test;

/** The SSH, SFTP and SCP facades refuse to start without a licence. */
public class SshFacadeLicenceTest {

    @Test
    public void facadesRefuseWithoutLicence() {
        SshParameters parameters = new SshParameters("127.0.0.1", 22, "ann", "secret", (java.security.KeyPair) null);
        try {
            new Ssh(parameters);
            fail("Ssh started without a licence");
        } catch (RuntimeException | LinkageError expected) {
        }
        try {
            new Sftp(parameters);
            fail("Sftp started without a licence");
        } catch (RuntimeException | LinkageError expected) {
        }
        try {
            new Scp(parameters);
            fail("Scp started without a licence");
        } catch (RuntimeException | LinkageError expected) {
        }
    }
}
