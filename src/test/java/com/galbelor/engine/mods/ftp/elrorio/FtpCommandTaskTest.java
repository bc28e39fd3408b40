/*
 * Runs the FTP command task through the engine against an embedded FTP server on the loopback
 * address. Before each test, the engine home is set to a temporary folder unless a galbelor.home
 * property is already set. The server is then started on a free port, and a profile named local
 * pointing at it is saved. After each test the server is stopped. One test checks the exit code,
 * the cleared response variable and the task log; the other checks how rows of a raw listing are
 * turned into file names.
 */
package com.galbelor.engine.mods.ftp.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FTP_COMMAND-J task run by the engine stand-in against Apache FtpServer on 127.0.0.1. The
 * library's Ftp front refuses to start without a licence, so the task stops at the connect.
 */
public class FtpCommandTaskTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private FtpServer server;

    @Before
    public void startServerAndProfile() throws Exception {
        // The property is set only when absent, so later tests in the same JVM keep the first home
        // folder.
        if (System.getProperty("galbelor.home") == null)
            System.setProperty("galbelor.home", home.newFolder("galbelor").getPath());
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, and the real port is read back from the
        // listener once the server has started.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("secret");
        user.setHomeDirectory(home.newFolder("ftp").getPath());
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        Properties props = new Properties();
        props.setProperty("local_host", "127.0.0.1");
        props.setProperty("local_port", Integer.toString(factory.getListener("default").getPort()));
        props.setProperty("local_username", "ann");
        props.setProperty("local_password", "secret");
        UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_ELRORIO_FILEPATH, "test");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTaskClearsItsResponsesThenStopsAtTheLicenceCheck() throws Exception {
        // A stale value set before the run, which the task must blank even though it then fails to
        // connect.
        VariableUtilities.setDynamicVariable("ftpTest::Response1", "old");
        int exitCode = Engine.runTask(FtpCommandTask_elrorio.class.getName(),
                new String[] {"ftpTest", "local", "PWD*EOL*$$PASV"});
        // The test expects exit code 1 for the failed connect.
        assertEquals(1, exitCode);
        assertEquals("", GetVariables.getValue("ftpTest::Response1"));
        String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, "ftpTest").toPath()));
        assertTrue(log, log.contains("licence"));
        assertTrue(log, log.contains("Failed to connect to Server"));
    }

    @Test
    public void rawListingRowsNeedTheExactColumnCount() {
        FtpCommandTask_elrorio task = new FtpCommandTask_elrorio(new String[0]);
        String listing = "total 2\r\n-rw-r--r-- 1 ann 12 a.txt\r\n-rw-r--r-- 1 ann 7 my file.txt\n-rw-r--r-- 1 ann 3 b.csv";
        // The listing mixes CRLF and LF line ends. With these arguments, "a.txt" and "b.csv",
        // whose rows split into five fields, are kept, while the "total" line and the row for "my
        // file.txt", which splits into six fields, are left out.
        assertEquals(Arrays.asList("a.txt", "b.csv"), task.getFilenamesFromRawListing(listing, 2, 5, 5));
    }
}
