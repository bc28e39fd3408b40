/*
 * Exercises Telnet against a server socket on the loopback address, where the test plays the peer.
 * The peer sends a DO option command mixed with data, and a listener records each option code and
 * data chunk in a queue and answers with WONT. The test reads the three-byte reply and then polls
 * the queue in order. The other tests drive TelnetInputStream directly over in-memory bytes, with
 * a null first argument.
 */
package com.elrorio.inet.telnet;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Option negotiation (RFC 854/855) between Telnet and a server socket on 127.0.0.1. */
public class TelnetTest {

    @Test
    public void optionRequestsAreReportedAndAnsweredAndDataIsUnescaped() throws Exception {
        // Port 0 takes any free port, and the backlog of one holds the client's connection until
        // accept runs.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final BlockingQueue<Object> seen = new ArrayBlockingQueue<Object>(16);
            final Telnet telnet = new Telnet("127.0.0.1", server.getLocalPort());
            telnet.setCharacterSet("ISO-8859-1");
            telnet.addTelnetListener(new TelnetAdapter() {
                @Override
                public void doOption(DoOptionEvent event) {
                    seen.add(event.getOption().getOptionCode());
                    telnet.sendWontOption(event.getOption());
                }

                @Override
                public void dataReceived(TelnetDataReceivedEvent event) {
                    seen.add(event.getData());
                }
            });
            telnet.connect();
            try (Socket peer = server.accept()) {
                OutputStream out = peer.getOutputStream();
                // DO TERMINAL-TYPE, then "a", an escaped 255 and "b"
                out.write(new byte[]{(byte) 255, (byte) 253, 24, 'a', (byte) 255, (byte) 255, 'b'});
                out.flush();
                InputStream in = peer.getInputStream();
                byte[] reply = new byte[3];
                // read may return fewer bytes than asked for, so the loop adds up the counts until
                // all three reply bytes are in.
                for (int n = 0; n < 3; n += in.read(reply, n, 3 - n)) {
                }
                assertArrayEquals(new byte[]{(byte) 255, (byte) 252, 24}, reply);
                assertEquals(24, seen.poll(5, TimeUnit.SECONDS));
                assertEquals("a", seen.poll(5, TimeUnit.SECONDS));
                assertEquals("\u00ff", seen.poll(5, TimeUnit.SECONDS));
                assertEquals("b", seen.poll(5, TimeUnit.SECONDS));
            } finally {
                telnet.disconnect();
            }
        }
    }

    @Test
    public void bulkReadAtEndOfStreamReturnsMinusOne() throws Exception {
        TelnetInputStream in = new TelnetInputStream(null, new ByteArrayInputStream(new byte[0]));
        assertEquals(-1, in.read(new byte[4]));
    }

    @Test
    public void readLineStopsOnlyAtTheWholeTerminator() throws Exception {
        TelnetInputStream in = new TelnetInputStream(null, new ByteArrayInputStream("a$b c$ d".getBytes("ISO-8859-1")));
        // The first $ is followed by b rather than a space, so reading goes on to c$ and the
        // terminator stays in the result.
        assertEquals("a$b c$ ", in.readLine(new String[]{"$ "}));
    }
}
