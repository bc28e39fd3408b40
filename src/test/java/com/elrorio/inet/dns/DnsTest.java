/*
 * Each test binds a UDP socket on loopback and starts a thread that answers a single query with a
 * hand-built reply. It then points a Dns at that port. getResponse parses the MX and TXT answers,
 * or throws DnsException for the reply carrying response code 3.
 */
package com.elrorio.inet.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.dns.record.MailExchanger;
import com.elrorio.inet.dns.record.Text;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import org.junit.Test;

/**
 * A query to a one-shot UDP name server on 127.0.0.1: MX and TXT answers with compressed names; NXDOMAIN.
 * Its caller, EmailInspector, stops at its licence check (LicenseChecker cannot load).
 */
public class DnsTest {

    /**
     * Builds the reply from the received query so that it matches what Dns sent; rcode is ORed
     * into the fourth header byte.
     */
    private static Dns askServer(DatagramSocket server, final int rcode) {
        new Thread(() -> {
            try {
                byte[] buf = new byte[512];
                DatagramPacket query = new DatagramPacket(buf, buf.length);
                server.receive(query);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Echoes the query's first two bytes, its ID, so the reply pairs with the request.
                out.write(buf, 0, 2);
                out.write(new byte[] {(byte) 0x81, (byte) (0x80 | rcode), 0, 1, 0, (byte) (rcode == 0 ? 2 : 0), 0, 0, 0, 0});
                // Copies everything after the 12-byte header, so the question section is repeated
                // exactly as sent.
                out.write(buf, 12, query.getLength() - 12);
                // Answer records are appended only when rcode is 0, which matches the answer count
                // written as 2 in that case and 0 otherwise.
                if (rcode == 0) {
                    out.write(new byte[] {(byte) 0xC0, 12, 0, 15, 0, 1, 0, 0, 1, 0, 0, 9, 0, 10, 4, 'm', 'a', 'i', 'l', (byte) 0xC0, 12});
                    out.write(new byte[] {(byte) 0xC0, 12, 0, 16, 0, 1, 0, 0, 1, 0, 0, 6, 2, 'h', 'i', 2, 'y', 'o'});
                }
                byte[] reply = out.toByteArray();
                server.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
            } catch (Exception ignored) {
            }
        }).start();
        Dns dns = new Dns();
        // Sends the query to the test socket's port.
        dns.setPort(server.getLocalPort());
        return dns;
    }

    @Test
    public void mailExchangerAndText() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DnsRequest request = new DnsRequest("127.0.0.1", "example.org");
            request.setTimeout(5000);
            // The answers come back in the order of the reply, MX first and TXT second.
            Enumeration answers = askServer(server, 0).getResponse(request, false).getAnswers();
            MailExchanger mx = (MailExchanger) answers.nextElement();
            assertEquals(10, mx.getPreference());
            // The expected full names show that the parser expands compressed names back into the
            // queried domain.
            assertEquals("mail.example.org", mx.getMX());
            assertEquals("example.org", mx.getRecordName());
            Text text = (Text) answers.nextElement();
            // Two strings in one TXT record come back as separate entries, in order.
            assertEquals(Arrays.asList("hi", "yo"), java.util.Collections.list(text.getTexts()));
            assertTrue(!answers.hasMoreElements());
        }
    }

    @Test
    public void noSuchDomainFails() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DnsRequest request = new DnsRequest("127.0.0.1", "nowhere.example");
            request.setTimeout(5000);
            try {
                // A reply with response code 3 must make getResponse throw DnsException rather
                // than return an empty answer set.
                askServer(server, 3).getResponse(request, false);
                fail("NXDOMAIN accepted");
            } catch (DnsException expected) {
            }
        }
    }
}
