/*
 * Checks that LineReader.readLine strips CRLF delimiters and returns null once the input is used
 * up.
 */
package com.elrorio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class LineReaderTest {

    @Test
    public void lastLineEndingWithTheDelimiterIsFollowedByNull() throws Exception {
        LineReader reader = new LineReader(new ByteArrayInputStream("one\r\ntwo\r\n".getBytes("US-ASCII")));
        assertEquals("one", reader.readLine());
        assertEquals("two", reader.readLine());
        // A trailing CRLF must not produce an extra empty line before the null.
        assertNull(reader.readLine());
    }
}
