package com.elrorio.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.event.CommonEventContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

/**
 * The SFTP service's SSH server on 127.0.0.1 (a free port) through its own classes, as far as they go:
 * it sends its identification line (RFC 4253 4.2), reads the client's, and closes the session there
 * (the client's line is decoded in a hidden, blank, charset; the transport after it is bound by a hidden
 * class name); the key exchange's hidden DH prime is blank too.
 */
public class SshServerStartTest {

    @Test(timeout = 20000)
    public void serverSendsItsIdentificationReadsTheClientsThenStops() throws Exception {
        // Port 0 takes a free port; getPort gives the one actually bound.
        final PassiveSocketConnector connector = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        final BannerExchange banner = new BannerExchange(10000, "", new IdentificationString(2, 0, "test_1.0", null));
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    ConnectionEventContext session =
                        new ConnectionEventContext(new CommonEventContext(), connector.openConnection(), false);
                    banner.handle(new RequestEvent2(session));
                } catch (Exception e) {
                    // run cannot throw checked exceptions, so they are wrapped.
                    throw new RuntimeException(e);
                }
            }
        });
        // Daemon, so a server stuck in accept or read cannot keep the JVM alive after the test.
        server.setDaemon(true);
        server.start();
        try (Socket client = new Socket("127.0.0.1", connector.getPort())) {
            client.setSoTimeout(10000);
            InputStream in = client.getInputStream();
            String line = readLine(in);
            // Only the suffix is checked: protocol version 2.0 and software version test_1.0, as
            // given to IdentificationString.
            assertTrue(line, line.endsWith("-2.0-test_1.0\r\n"));
            OutputStream out = client.getOutputStream();
            // An identification line ends with CR LF. ISO-8859-1 writes each character as one
            // byte.
            out.write("SSH-2.0-client\r\n".getBytes("ISO-8859-1"));
            out.flush();
            // -1 means the server closed the session. The 10 s timeout makes a server that keeps
            // it open fail rather than hang.
            assertEquals("the server stops after the client's identification line and closes the session", -1, in.read());
        } finally {
            // Closing the connector frees the port even when an assertion fails.
            connector.close();
        }
    }

    @Test
    public void keyExchangeStopsAtItsBlankPrime() {
        try {
            // Constructing Flags runs its static initializer, where parsing the prime fails with a
            // NumberFormatException.
            new Flags();
            fail("the fixed DH group's prime is a hidden (blank) constant");
        } catch (ExceptionInInitializerError expected) {
            assertTrue(expected.getCause() instanceof NumberFormatException);
        }
    }

    /**
     * Reads up to and including the first LF, or to end of stream. The terminator stays in the
     * result.
     */
    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            line.write(c);
            if (c == '\n') break;
        }
        return line.toString("ISO-8859-1");
    }
}
