/*
 * Checks that IOTools.readLine drops the CR LF ending, still returns a last line that has no
 * ending, and returns null only once the stream is exhausted.
 */
package com.elrorio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class IOToolsReadLineTest {

    @Test
    public void readsLinesWithoutTheirEndsThenNullAtTheEnd() throws Exception {
        InputStream in = new ByteArrayInputStream("220 ready\r\nlast".getBytes("US-ASCII"));
        assertEquals("220 ready", IOTools.readLine(in));
        assertEquals("last", IOTools.readLine(in));
        assertNull(IOTools.readLine(in));
    }
}
