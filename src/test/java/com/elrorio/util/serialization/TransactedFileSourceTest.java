/*
 * Tests a file source whose reads and writes go through a transactional file resource manager. The
 * manager is rooted in a temporary store directory and uses a separate temporary work directory.
 */
package com.elrorio.util.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.util.Jdk14Logger;
import org.junit.Test;

/** Files read and written through a commons-transaction FileResourceManager. */
public class TransactedFileSourceTest {

    @Test
    public void missingFileCanBeWrittenAfterReadingItFailed() throws Exception {
        File store = Files.createTempDirectory("store").toFile();
        FileResourceManager manager = new FileResourceManager(store.getPath(),
                Files.createTempDirectory("work").toString(), false, new Jdk14Logger(java.util.logging.Logger.getAnonymousLogger()));
        // The manager is started before the source opens any stream on it.
        manager.start();
        TransactedFileSource source = new TransactedFileSource(new File(store, "settings.xml"), manager);
        try {
            // The file does not exist yet, so reading fails with IOException, and the write that
            // follows must still succeed.
            source.getInputStream();
            fail();
        } catch (IOException expected) {
        }
        OutputStream out = source.getOutputStream();
        out.write('x');
        out.close();
        InputStream in = source.getInputStream();
        // The single byte written is read back, so the write reached the store.
        assertEquals('x', in.read());
        in.close();
    }
}
