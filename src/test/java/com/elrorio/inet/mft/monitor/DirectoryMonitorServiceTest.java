/*
 * Drives a directory monitor end to end in a temporary folder. A listener bound on the domain
 * collects a description of each event, and the monitor is stored through StoreMonitorCommand.
 * Files are then written, rewritten and deleted, with waits in between so the monitor can see each
 * state. The service is created with its event binding emptied and is destroyed before the
 * collected descriptions are sorted, so the check does not depend on the order in which events
 * arrive.
 */
package com.elrorio.inet.mft.monitor;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A domain's directory monitor, stored as the manager stores it, reports new, changed and deleted files and the quota.
 * Its callers (DirectoryMonitorServer, FileAddedListenerWorkflow) bind hidden (blank) class names when
 * made, so this goes through the domain and the commands DirectoryMonitorServer executes.
 */
public class DirectoryMonitorServiceTest {

    static class Listener implements DirectoryMonitorFileAddedListener, DirectoryMonitorFileChangedListener,
            DirectoryMonitorFileDeletedListener, DirectoryMonitorQuotaExceededListener {
        /**
         * Raw list filled by the callbacks. Each callback is synchronized on the listener, so
         * additions from whichever thread delivers events do not interleave.
         */
        final List seen = new ArrayList();

        public synchronized void onFileAdded(DirectoryMonitorFileAddedEvent e) { seen.add("added " + new File(e.getPath()).getName()); }

        public synchronized void onFileChanged(DirectoryMonitorFileChangedEvent e) { seen.add("changed " + new File(e.getPath()).getName()); }

        public synchronized void onFileDeleted(DirectoryMonitorFileDeletedEvent e) { seen.add("deleted " + new File(e.getPath()).getName()); }

        public synchronized void handleQuotaExceeded(DirectoryMonitorQuotaExceededEvent e) { seen.add("quota " + e.getSize()); }
    }

    private static void write(File file, int bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void reportsChangesAndTheQuota() throws Exception {
        // createTempFile reserves a unique name; the file is then deleted and recreated as a
        // directory with that name.
        File dir = File.createTempFile("monitor", "");
        dir.delete();
        dir.mkdirs();
        // old.txt exists before the monitor starts, so it should be reported only as changed,
        // never as added.
        write(new File(dir, "old.txt"), 5);
        MftDomain domain = new MftDomain("sales", dir.getPath());
        Listener listener = new Listener();
        domain.bind(DirectoryMonitorFileAddedEvent.class, listener);
        domain.bind(DirectoryMonitorFileChangedEvent.class, listener);
        domain.bind(DirectoryMonitorFileDeletedEvent.class, listener);
        domain.bind(DirectoryMonitorQuotaExceededEvent.class, listener);
        // AbstractMftComponent.bindEvents binds a hidden class name: left out here
        DirectoryMonitorService service = new DirectoryMonitorService(domain, new DirectoryMonitorServiceDescriptor()) {
            // The empty overrides keep the service from binding events by class name; the monitor
            // is reached through the domain and the commands instead.
            protected synchronized void bindEvents() {
            }

            protected synchronized void unbindEvents() {
            }
        };
        // The quota of 10 is below the bytes the folder will hold, so a quota event is expected.
        new StoreMonitorCommand(domain, new DirectoryMonitor("in", dir.getPath(), 1000, true, true, true, false, new DirectoryQuota(10))).execute();
        // This short wait lets the monitor take its first look, with old.txt at 5 bytes, before
        // the files change.
        Thread.sleep(300);
        write(new File(dir, "new.txt"), 20);
        write(new File(dir, "old.txt"), 7);
        // The wait is longer than the 1000 given to the monitor, so a pass should see new.txt at
        // 20 bytes and old.txt at 7, which is 27 bytes in all and above the quota of 10.
        Thread.sleep(1200);
        new File(dir, "new.txt").delete();
        // A further wait lets the deletion of new.txt be seen before the service is destroyed.
        Thread.sleep(1000);
        assertEquals(1, new ListMonitorsCommand(domain).execute().getMonitors().length);
        service.destroy();
        Collections.sort(listener.seen);
        // The quota event reports 27, which is 20 for new.txt plus 7 for old.txt. Exactly one
        // entry of each kind is expected, so a repeated report fails the comparison.
        assertEquals("[added new.txt, changed old.txt, deleted new.txt, quota 27]", listener.seen.toString());
        domain.destroy();
    }
}
