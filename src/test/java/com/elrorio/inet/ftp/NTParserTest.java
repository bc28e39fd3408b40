/*
 * Feeds NTParser two DOS-style listing lines through a BufferedReader and walks the Enumeration it
 * returns. It expects one FtpFile per line, with date, time, size and name split out, and no
 * further entries.
 */
package com.elrorio.inet.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Enumeration;
import org.junit.Test;

/** Windows (DOS style) listings: date, time, size, then the name from the fourth field on. */
public class NTParserTest {

    @Test
    public void theNameKeepsItsSpacesAndTheSizeIsRead() throws Exception {
        Enumeration files = new NTParser().parse(new BufferedReader(new StringReader(
                "01-15-24  10:30AM                 1234 annual  report.txt\r\n"
                        + "02-01-24  09:05PM                   17 b.txt\r\n")));
        FtpFile first = (FtpFile) files.nextElement();
        // The double space inside the name is kept, so runs of spaces are not collapsed once the
        // name has started.
        assertEquals("annual  report.txt", first.getFilename());
        assertEquals(1234L, first.getFilesize());
        assertEquals("01-15-24", first.getDate());
        assertEquals("10:30AM", first.getTime());
        assertFalse(first.isDirectory());
        assertEquals("b.txt", ((FtpFile) files.nextElement()).getFilename());
        assertFalse(files.hasMoreElements());
    }
}
