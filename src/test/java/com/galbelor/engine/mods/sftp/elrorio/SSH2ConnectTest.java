/*
 * Saves an SSH profile named local with a five-second timeout and an encrypted password, then has
 * the connection helper build SFTP and SSH connections from it. Both connect calls are expected
 * either to return null or to end in a LinkageError. Either way, the helper's collected messages
 * must show the timeout converted to milliseconds and that host verification was skipped.
 */
package com.galbelor.engine.mods.sftp.elrorio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SSH2Connect_elrorio reads a profile, builds the SSH parameters and creates the library's Sftp
 * and Ssh facades, which do not start here (no licence).
 */
public class SSH2ConnectTest {

    @BeforeClass
    public static void profile() throws Exception {
        // The home is set only if no earlier test set it, so the profile file lands in the same
        // folder the engine reads from.
        if (System.getProperty("galbelor.home") == null)
            System.setProperty("galbelor.home", Files.createTempDirectory("galbelor").toString());
        Properties props = new Properties();
        props.setProperty("local_host", "127.0.0.1");
        props.setProperty("local_port", "2222");
        props.setProperty("local_username", "ann");
        props.setProperty("local_password", PasswordEncDec.encryptPassword("secret"));
        // Given in seconds, and the message check below expects it converted to 5000 ms.
        props.setProperty("local_timeout", "5");
        UtilityMethods.saveProperties(props, Paths.SSH_PROFILES_ELRORIO_FILEPATH, "test");
    }

    @Test
    public void connectReadsTheProfileThenTheFacadeDoesNotStart() {
        File log = new File(Paths.TASKLOGS_FOLDER, "sftpTest");
        SSH2Connect_elrorio c = new SSH2Connect_elrorio();
        try {
            assertNull(c.connect("local", log, "sftpTest - ", new MySftpListener(log, "sftpTest - "), false));
        } catch (LinkageError licenceCheckCannotLoad) {
            // the facade's licence check refuses by failing to load
        }
        // The messages are read after the call, whichever way that call ended.
        String messages = c.getMessages().toString();
        assertTrue(messages, messages.contains("Setting Timeout (ms) = 5000"));
        assertTrue(messages, messages.contains("Skipping host verification"));
        try {
            assertNull(new SSH2Connect_elrorio().connectSsh("local", log, "sshTest - "));
        } catch (LinkageError licenceCheckCannotLoad) {
            // as above
        }
    }
}
