/*
 * Checks the APOP digest helper and the line readers of the POP client.
 */
package com.elrorio.inet.pop;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class PopTest {

    @Test
    public void apopDigestIsTheRfc1939Example() throws Exception {
        // The digest is built from the angle-bracket timestamp of the greeting and the secret, and
        // is compared with a fixed lowercase hex value.
        assertEquals("c4c9334bac560ecc979e58001b3e22fb",
                Pop.apopDigest("+OK POP3 server ready <1896.697170952@dbc.mtview.ca.us>", "tanstaaf"));
    }

    @Test(expected = PopException.class)
    public void apopNeedsATimeStamp() throws Exception {
        // A greeting with no angle-bracket timestamp gives no digest and raises PopException.
        Pop.apopDigest("+OK POP3 server ready", "secret");
    }

    @Test
    public void multilineReplyEndsAtTheDotLineAndIsUnstuffed() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(
                "Subject: x\r\n\r\n..leading dot\r\nend\r\n.\r\n+OK next\r\n".getBytes("US-ASCII"));
        assertEquals("Subject: x\r\n\r\n.leading dot\r\nend\r\n", new String(Pop.readMultiline(in), "US-ASCII"));
        // readLine returns the next reply without its CRLF.
        assertEquals("+OK next", Pop.readLine(in));
    }
}
