/*
 * Runs the FTP client against an embedded Apache FtpServer bound to 127.0.0.1. startServer and
 * stopServer bracket every test, so each test gets a fresh server with one user whose home is a
 * temporary folder. One test expects constructing Ftp to throw. The other drives
 * FtpBaseImplementation directly and uses a proxy listener that records callback names to check
 * that the client connects and reads a 220 greeting.
 */
package com.elrorio.inet.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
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
 * The FTP job against Apache FtpServer on 127.0.0.1. The Ftp front refuses to start (no licence),
 * so the job runs through FtpBaseImplementation, the engine the front drives. The command words
 * and reply codes of the client are hidden strings, so the session gets as far as the greeting.
 */
public class FtpJobTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private FtpServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, so runs do not clash. The port actually
        // chosen is read back from the listener after start().
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("secret");
        user.setHomeDirectory(home.getRoot().getPath());
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theFtpFrontRefusesToStartWithoutALicence() {
        try {
            new Ftp("127.0.0.1", "ann", "secret", port);
            fail("Ftp started without a licence");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("licence"));
        }
    }

    @Test
    public void theImplementationConnectsAndReadsTheGreeting() throws Exception {
        List<String> events = new ArrayList<String>();
        // Each FtpListener callback only appends its method name, so events keeps the order in
        // which the client fired them.
        FtpListener recorder = (FtpListener) Proxy.newProxyInstance(FtpListener.class.getClassLoader(),
                new Class[] { FtpListener.class }, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        FtpBaseImplementation ftp = new FtpBaseImplementation();
        ftp.setHost("127.0.0.1");
        ftp.setPort(port);
        ftp.setTimeout(1000);
        ftp.addListener(recorder);
        try {
            ftp.connect(false);
        } catch (FtpException hiddenReplyCodes) {
            // with the reply codes blank, every reply reads as an error
            assertEquals(ftp.getResponse(), hiddenReplyCodes.getMessage());
        }
        // This is checked whether or not connect threw, because the greeting must have been read
        // either way. The response text is given as the failure message.
        assertTrue(ftp.getResponse(), ftp.getResponse().startsWith("220"));
        // The connected callback must come before any responseReceived, including the one for the
        // greeting.
        assertEquals("connected", events.get(0));
        assertTrue(events.contains("responseReceived"));
        ftp.disconnect();
    }
}
