/*
 * Covers quoted splitting, plain splitting, replacing and joining in StringTools, and
 * IOTools.readSequence over a byte stream and over a Reader. It also covers the length-prefixed
 * strings and byte arrays of BytesCodec2 and HexFormat in both directions. In the readSequence
 * test one stream is read by several calls in turn, so each call starts where the last one
 * stopped.
 */
package com.elrorio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;

import com.elrorio.inet.BytesCodec2;

import org.junit.Test;

/** The string, stream and wire helpers the MFT server's protocols and imports rest on. */
public class StringToolsTest {

    @Test
    public void quotedFieldsKeepTheirSeparators() {
        // Quote and escape are both '"', so a doubled quote inside quotes stands for one quote,
        // and the comma inside the quoted field stays part of it: "pa,ss ""x""" becomes pa,ss "x".
        assertArrayEquals(new String[]{"John Smith", "jsmith", "pa,ss \"x\"", "/home"},
                StringTools.splitQuoted("John Smith,jsmith,\"pa,ss \"\"x\"\"\",/home", ",", '"', '"', true));
        // Two separators in a row give an empty field rather than being merged.
        assertArrayEquals(new String[]{"a", "", "b"}, StringTools.splitQuoted("a;;b", ";", '"', '"', true));
        // The separator ", " is matched as a whole, so no space is left on b.
        assertArrayEquals(new String[]{"a", "b"}, StringTools.split("a, b", ", ", false));
        assertEquals("x-y-z", StringTools.replace("x.y.z", ".", "-"));
        assertEquals("1;2", StringTools.combine(new Object[]{"1", "2"}, ";"));
    }

    @Test
    public void readSequenceStopsAtTheTerminatorOrTheLimit() throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream("SSH-2.0-x\r\nrest".getBytes("ASCII"));
        Buffer buffer = new Buffer(4);
        // 11 counts the 9 bytes of the line plus the 2 terminator bytes; the buffer gets only the
        // 9.
        assertEquals(11, IOTools.readSequence(in, buffer, new byte[]{'\r', '\n'}, false));
        assertEquals("SSH-2.0-x", new String(buffer.toByteArray(), "ASCII"));
        buffer.reset();
        // The limit of 2 stops the read after re, with no terminator found.
        assertEquals(2, IOTools.readSequence(in, buffer, new byte[]{'\n'}, true, 2));
        // st runs to the end of the stream without a terminator, and its 2 bytes still count.
        assertEquals(2, IOTools.readSequence(in, buffer, new byte[]{'\n'}, true));
        // At the end of the stream the result is -1, and the buffer keeps the 4 bytes collected
        // since the reset.
        assertEquals(-1, IOTools.readSequence(in, buffer, new byte[]{'\n'}, true));
        assertEquals("rest", new String(buffer.toByteArray(), "ASCII"));
        StringBuffer line = new StringBuffer();
        // 3 counts ab plus the newline, which is left out of the line.
        assertEquals(3, IOTools.readSequence(new StringReader("ab\ncd"), line, "\n", false));
        assertEquals("ab", line.toString());
    }

    @Test
    public void byteStringsRoundTripAndBadLengthsAreRefused() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BytesCodec2.writeString("päth", "UTF-8", out);
        BytesCodec2.writeBytes(new byte[]{1, 2}, out);
        byte[] wire = out.toByteArray();
        assertEquals(0, wire[0]);
        // ä takes two bytes in UTF-8, so päth is 5 bytes, and the length goes first as a 4-byte
        // big-endian number.
        assertEquals(5, wire[3]);
        ByteArrayInputStream in = new ByteArrayInputStream(wire);
        assertEquals("päth", BytesCodec2.readString(in, "UTF-8"));
        assertArrayEquals(new byte[]{1, 2}, BytesCodec2.readBytes(in));
        // The length prefix has 0xff as its top byte, which is negative as a signed 32-bit number.
        // It must be refused with an IOException that is not an EOFException, that is, not by
        // trying to read that many bytes and running out. EOFException is caught first because it
        // is itself an IOException.
        try {
            BytesCodec2.read(new ByteArrayInputStream(new byte[]{(byte) 0xff, 0, 0, 0}));
            fail();
        } catch (EOFException e) {
            fail();
        } catch (IOException e) {
        }
        // Each byte becomes two lowercase hex digits with no separators, and parseData reverses
        // the mapping.
        assertEquals("00ff10", HexFormat.formatData(new byte[]{0, (byte) 0xff, 16}));
        assertArrayEquals(new byte[]{0, (byte) 0xff, 16}, HexFormat.parseData("00ff10"));
    }
}
