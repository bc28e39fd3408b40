/*
 * Tests Imap's reply parsing and its LOGIN quoting without a server. The two static parsers get
 * canned reply text, and the login test swaps in byte-array streams through the protected input
 * and output fields.
 */
package com.elrorio.inet.imap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ImapTest {

    @Test
    public void searchReplyGivesTheMessageNumbers() {
        // Numbers come only from the * SEARCH line; the tagged OK line contributes none.
        assertArrayEquals(new int[] {2, 5, 9},
                Imap.parseSearch("* SEARCH 2 5 9\r\nA3 OK SEARCH completed\r\n"));
        // A SEARCH with no matches yields an empty array.
        assertArrayEquals(new int[0], Imap.parseSearch("* SEARCH\r\nA3 OK SEARCH completed\r\n"));
    }

    @Test
    public void fetchReplyGivesExactlyTheLiteralBytes() throws Exception {
        // {14} counts Subject: a (10 chars) plus two CRLFs (4), so the result must stop before the
        // closing parenthesis.
        String reply = "* 1 FETCH (RFC822 {14}\r\nSubject: a\r\n\r\n)\r\nA4 OK FETCH completed\r\n";
        assertEquals("Subject: a\r\n\r\n", new String(Imap.parseLiteral(reply), "ISO-8859-1"));
    }

    @Test
    public void loginSendsNoLineBreakOfThePassword() throws Exception {
        Imap imap = new Imap("localhost", "user", "pass\nword");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // A canned OK with tag A1, the first tag a new instance uses. A sent login would therefore
        // succeed, and only the line break check can make the test pass.
        imap.input = new BufferedInputStream(new ByteArrayInputStream("A1 OK LOGIN completed\r\n".getBytes("ISO-8859-1")));
        imap.output = new BufferedOutputStream(sent);
        try {
            imap.loginPASS();
            fail("LOGIN sent with a line break inside its quoted password");
        } catch (ImapException expected) {
            // Nothing may reach the stream, because quote refuses the password before the command
            // is written.
            assertEquals(0, sent.size());
        }
    }
}
