/*
 * Starts a DirectoryMonitor on a temporary directory and finds its new DirectoryPollThread by
 * comparing live threads against a snapshot taken before start(). It then checks that stop() makes
 * that thread exit within two seconds.
 */
package com.elrorio.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import org.junit.Test;

/** The directory monitor polls its directories until stopped. */
public class DirectoryMonitorTest {

    /**
     * Returns the first live DirectoryPollThread that is not in the snapshot, or null; the
     * snapshot keeps poll threads left over from other tests out of the search.
     */
    private static Thread pollThread(Set<Thread> before) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof DirectoryPollThread && t.isAlive() && !before.contains(t)) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void stopEndsThePolling() throws Exception {
        File dir = Files.createTempDirectory("watched").toFile();
        DirectoryMonitor monitor = new DirectoryMonitor(new File[] { dir }, 10);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        monitor.start();
        Thread poller = null;
        // Tries up to 500 times at 10 ms, about five seconds, waiting for the poll thread to
        // appear.
        for (int i = 0; i < 500 && poller == null; i++) {
            Thread.sleep(10);
            poller = pollThread(before);
        }
        assertNotNull(poller);
        monitor.stop();
        poller.join(2000);
        assertFalse("the poll thread runs on after stop()", poller.isAlive());
        dir.delete();
    }
}
