/*
 * Reads three SCP control lines in a row from one stream, using the codec returned by
 * Messages.init, and checks the fields each yields. A last line that starts with an unknown type
 * letter must raise an IOException.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** SCP control lines as a remote scp sends them: times, directory, file (name with a space), then an unknown type. */
public class ScpMessageCodecTest {

    @Test
    public void readsTimeDirectoryAndFileLines() throws Exception {
        MessageCodec codec = Messages.init(new MessageCodec());
        // Times arrive as seconds and come back as milliseconds, so 1700000000 gives
        // 1700000000000; the file name keeps its space, so it is not cut at the first blank.
        InputStream in = new ByteArrayInputStream(
                "T1700000000 0 1700000100 0\nD0755 0 docs\nC0644 12 my notes.txt\nX".getBytes(StandardCharsets.UTF_8));
        TimeMessage time = (TimeMessage) codec.read(in);
        assertEquals(1700000000000L, time.modificationDate);
        assertEquals(1700000100000L, time.accessTime);
        DirectoryMessage dir = (DirectoryMessage) codec.read(in);
        assertEquals("docs", dir.directoryName);
        // The mode is kept as its four-digit octal text, not as a number.
        assertEquals("0755", dir.directoryMode);
        FileMessage file = (FileMessage) codec.read(in);
        assertEquals("my notes.txt", file.fileName);
        assertEquals(12L, file.fileLength);
        assertEquals("0644", file.fileMode);
        try {
            // X is no known message type; the codec throws instead of skipping it.
            codec.read(in);
            fail("unknown message type accepted");
        } catch (IOException expected) {
        }
    }
}
