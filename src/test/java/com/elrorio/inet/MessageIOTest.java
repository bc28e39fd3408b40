/*
 * Reads and writes the words of a command line with MessageIO. readToken with false takes one
 * space-delimited word, and with true it takes the rest of the line. writeToken with quoting
 * doubles inner quotes so that readValue can restore them.
 */
package com.elrorio.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** The words of an FTP-style command line, as the server's command codecs read and write them. */
public class MessageIOTest {

    private static InputStream line(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    @Test
    public void aKeywordThenTheRestOfTheLine() throws Exception {
        // The two spaces after STOR check that extra separators are skipped before the next word.
        InputStream in = line("STOR  my file.txt\r\n");
        assertEquals("STOR", MessageIO.readToken(in, false, "UTF-8"));
        assertEquals("my file.txt", MessageIO.readToken(in, true, "UTF-8"));
        // At end of input readToken gives an empty string, whereas readValue gives null.
        assertEquals("", MessageIO.readToken(in, false, "UTF-8"));
    }

    @Test
    public void quotedWordsKeepSpacesAndQuotesAndRoundTrip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MessageIO.writeToken("SITE", "UTF-8", false, false, out);
        MessageIO.writeToken("a \"b\" c", "UTF-8", true, true, out);
        MessageIO.writeToken("d", "UTF-8", true, true, out);
        // Each inner quote is doubled inside the enclosing quotes, and the words are separated by
        // single spaces.
        assertEquals("SITE \"a \"\"b\"\" c\" \"d\"", out.toString("UTF-8"));
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals("SITE", MessageIO.readToken(in, false, "UTF-8"));
        assertEquals("a \"b\" c", MessageIO.readValue(in, "UTF-8"));
        assertEquals("d", MessageIO.readValue(in, "UTF-8"));
        assertNull(MessageIO.readValue(in, "UTF-8"));
    }
}
