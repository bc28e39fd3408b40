package com.elrorio.inet.mft.monitor;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.ComponentCollector;
import com.elrorio.inet.mft.common.MftDomain;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A domain's directory monitor tells the domain of a file that appears in the watched directory. */
public class DirectoryMonitorServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNewFileIsNoticed() throws Exception {
        // the event a domain component binds itself to is named by a hidden (blank) string: give it here
        Field bound = AbstractMftComponent.class.getDeclaredField("cachedClass");
        bound.setAccessible(true);
        bound.set(null, ComponentCollector.class);
        File watched = folder.newFolder("in");
        new File(watched, "old.txt").createNewFile();
        MftDomain domain = new MftDomain("sales", folder.getRoot().getPath());
        final BlockingQueue added = new ArrayBlockingQueue(10);
        domain.bind(DirectoryMonitorFileAddedEvent.class, new DirectoryMonitorFileAddedListener() {
            public void onFileAdded(DirectoryMonitorFileAddedEvent event) {
                added.add(event.getMonitorName() + " " + new File(event.getPath()).getName());
            }
        });
        final DirectoryMonitor monitor = new DirectoryMonitor("incoming", watched.getPath(), 1000, true, false, false, false, null);
        DirectoryMonitorService service = new DirectoryMonitorService(domain, new MonitorListSource() {
            public DirectoryMonitor[] getMonitors() {
                return new DirectoryMonitor[]{monitor};
            }
        });
        try {
            Thread.sleep(300);
            new File(watched, "new.txt").createNewFile();
            assertEquals("incoming new.txt", added.poll(5, TimeUnit.SECONDS));
            assertEquals(null, added.poll(1500, TimeUnit.MILLISECONDS));
        } finally {
            service.destroy();
            domain.destroy();
        }
    }
}
