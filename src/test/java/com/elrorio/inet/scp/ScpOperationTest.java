package com.elrorio.inet.scp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ScpOperationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private ScpConnection serverSays(String text) throws Exception {
        return new ScpConnection(new ByteArrayInputStream(text.getBytes("ISO-8859-1")), sent);
    }

    private static OperationListener quiet() {
        return new OperationListener() {
            public void onTransferStarted(ScpFile file) {
            }

            public void onTransferProgress(ScpFile file, long totalSize, long bytesTransferredTotal) {
            }

            public void onTransferCompleted(ScpFile file, long finalSize) {
            }

            public void onDirectoryCreated(ScpFile dir) {
            }
        };
    }

    @Test
    public void readsADirectoryTree() throws Exception {
        new ReadDirectoryOperation("/remote/sub", new ScpFile(folder.getRoot()), false, quiet(), 1000)
                .execute(serverSays("D0755 0 sub\nC0644 5 a.txt\nhello\0E\n"));

        File copied = new File(folder.getRoot(), "sub/a.txt");
        assertEquals("hello", new String(Files.readAllBytes(copied.toPath()), "US-ASCII"));
        assertArrayEquals(new byte[5], sent.toByteArray());
    }

    @Test
    public void readsOneFileWithItsModificationTime() throws Exception {
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        ReadFileOperation operation = new ReadFileOperation("/remote/a.txt", target, true, quiet(), 1000);
        operation.execute(serverSays("T1700000000 0 1700000000 0\nC0644 3 a.txt\nabc\0"));

        assertEquals("abc", target.toString("US-ASCII"));
        assertEquals(Long.valueOf(1700000000000L), operation.getSourceModificationDate());
    }

    @Test
    public void aWarningStopsTheCopyAndIsAnsweredWithAnError() throws Exception {
        try {
            new ReadDirectoryOperation("/remote/x", new ScpFile(folder.getRoot()), false, quiet(), 1000)
                    .execute(serverSays("\u0001scp: /remote/x: No such file\n"));
            fail();
        } catch (IOException expected) {
        }
        byte[] reply = sent.toByteArray();
        assertEquals(0, reply[0]);
        assertEquals(2, reply[1]);
        assertTrue(reply.length > 2);
    }
}
