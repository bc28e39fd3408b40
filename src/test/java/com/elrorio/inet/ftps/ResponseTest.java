/*
 * Talks raw FTP to an embedded Apache FtpServer over a plain socket and parses each reply with
 * Response.readFrom, which takes the shared BufferedReader and consumes one reply from it.
 * Commands are written two at a time, so the test relies on readFrom leaving the second reply
 * unread for the next call. It covers the greeting, a refused login, an accepted login and the
 * multi-line FEAT reply.
 */
package com.elrorio.inet.ftps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.Test;

/**
 * The FTPS control channel: FtpsClient sends a command and reads the reply with Response.readFrom
 * (FtpsClient itself needs an Ftps, which refuses without a licence). Against Apache FtpServer on 127.0.0.1.
 */
public class ResponseTest {

    @Test
    public void readsSingleAndMultiLineRepliesOffTheControlConnection() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("secret");
        user.setHomeDirectory(System.getProperty("java.io.tmpdir"));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try (Socket socket = new Socket("127.0.0.1", factory.getListener("default").getPort())) {
            // One reader is kept for the whole session, because a second BufferedReader on the
            // same stream could hold lines the first one has already buffered.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            OutputStream out = socket.getOutputStream();

            Response greeting = Response.readFrom(in);
            assertEquals(220, greeting.getCode());
            assertFalse(greeting.isNegative());

            // USER and PASS go out in one write. The 331 asking for the password is read before
            // the 530 refusal, in order.
            out.write("USER ann\r\nPASS wrong\r\n".getBytes("US-ASCII"));
            assertEquals(331, Response.readFrom(in).getCode());
            Response refused = Response.readFrom(in);
            assertEquals(530, refused.getCode());
            assertTrue(refused.isNegative());

            // "211-Extensions supported" ... "211 End": one reply, the text of the first and last line kept
            out.write("USER ann\r\nPASS secret\r\n".getBytes("US-ASCII"));
            assertEquals(331, Response.readFrom(in).getCode());
            assertEquals(230, Response.readFrom(in).getCode());
            out.write("FEAT\r\nNOOP\r\n".getBytes("US-ASCII"));
            Response features = Response.readFrom(in);
            assertEquals(211, features.getCode());
            assertTrue(features.getMessage(), features.getMessage().startsWith("Extensions supported"));
            assertTrue(features.getMessage(), features.getMessage().endsWith("End"));
            assertEquals(200, Response.readFrom(in).getCode()); // the next reply starts cleanly
        } finally {
            // Stopped in finally so that a failed assertion does not leave the listener bound for
            // later tests.
            server.stop();
        }
    }
}
