/*
 * Runs a GreenMail SMTP server on a fresh dynamic port around each test. One test checks that
 * constructing Smtp without a licence throws and delivers nothing. The other speaks SMTP by hand
 * over a socket, splitting a To header with EmailAddressList into RCPT commands, and checks that
 * three copies arrive and that a user exists for each address. command and expect share one reply
 * reader, so every command must consume its whole reply before the next is sent.
 */
package com.elrorio.inet.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import javax.mail.internet.MimeMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SmtpTest {

    private GreenMail server;

    @Before
    public void startServer() {
        // The port is chosen at start-up; the socket test asks the server for it rather than
        // assuming one.
        server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theClientRefusesToStartWithoutALicence() {
        try {
            new Smtp("127.0.0.1");
            fail("Smtp started without a licence");
        } catch (RuntimeException | Error expected) {
            // Any RuntimeException or Error counts as the refusal; the assertion only checks that
            // no mail got through.
            assertEquals(0, server.getReceivedMessages().length);
        }
    }

    /** Sends as Smtp.send does: one RCPT per address the header's address list yields. */
    @Test
    public void everyAddressOfTheToHeaderReceivesTheMessage() throws Exception {
        // The header mixes a quoted display name containing a comma, a parenthesised comment and a
        // semicolon separator, and must still yield exactly bob, carl and dora.
        String to = "\"Bob, B.\" <bob@example.org>, carl@example.org (Carl); dora@example.org";
        try (Socket socket = new Socket("127.0.0.1", server.getSmtp().getPort())) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            OutputStream out = socket.getOutputStream();
            // The 220 greeting arrives before any command and must be read first, or every later
            // reply would be matched to the wrong command.
            expect(in, "220");
            command(out, in, "HELO localhost", "250");
            command(out, in, "MAIL FROM:<ann@example.org>", "250");
            for (Enumeration e = new EmailAddressList(to).getEmailAddresses(); e.hasMoreElements(); ) {
                command(out, in, "RCPT TO:<" + ((EmailAddress) e.nextElement()).getEmail() + ">", "250");
            }
            command(out, in, "DATA", "354");
            // The header, blank line and body go out in one write; command appends CRLF after the
            // lone dot, which ends the DATA phase and earns the 250.
            command(out, in, "To: " + to + "\r\nSubject: hello\r\n\r\nbody\r\n.", "250");
            command(out, in, "QUIT", "221");
        }
        MimeMessage[] received = server.getReceivedMessages();
        // Here GreenMail stores one copy per accepted recipient, so three RCPT commands give three
        // messages.
        assertEquals(3, received.length);
        assertEquals("hello", received[0].getSubject());
        for (String user : new String[] {"bob@example.org", "carl@example.org", "dora@example.org"}) {
            assertTrue(user, server.getManagers().getUserManager().getUserByEmail(user) != null);
        }
    }

    private static void command(OutputStream out, BufferedReader in, String line, String code) throws Exception {
        out.write((line + "\r\n").getBytes("US-ASCII"));
        out.flush();
        expect(in, code);
    }

    /**
     * Reads reply lines until one whose fourth character is not '-', so a multi-line reply such as
     * 250-... 250-... 250 ... is consumed whole; each of its lines must start with the expected
     * code.
     */
    private static void expect(BufferedReader in, String code) throws Exception {
        String line;
        do {
            line = in.readLine();
            assertTrue("reply " + line, line != null && line.startsWith(code));
        } while (line.charAt(3) == '-');
    }
}
