package com.elrorio.files;

import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

/** The file watcher polls its file and ends its watch once the file is gone. */
public class FileWatcherTest {

    private static boolean waitFor(FileWatcher watcher, boolean running) throws InterruptedException {
        // Polls for up to 5 s. The result is checked again after the loop, because the loop may
        // end on the count.
        for (int i = 0; i < 500 && watcher.running != running; i++) {
            Thread.sleep(10);
        }
        return watcher.running == running;
    }

    @Test
    public void theWatchEndsWhenTheWatchedFileIsRemoved() throws Exception {
        File file = File.createTempFile("watched", ".txt");
        FileWatcher watcher = new FileWatcher(file, 10);
        watcher.start();
        assertTrue(waitFor(watcher, true));
        // Moving the time back 5 s is a change the watcher sees, and it must keep running
        // afterwards.
        assertTrue(file.setLastModified(file.lastModified() - 5000)); // a change goes on watching
        // 50 ms is five poll intervals of 10 ms.
        Thread.sleep(50);
        assertTrue(watcher.running);
        assertTrue(file.delete());
        assertTrue(waitFor(watcher, false));
    }
}
