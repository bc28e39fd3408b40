package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.audit.logging.AuditTable;
import com.elrorio.inet.mft.audit.logging.LogEntryIterator;
import com.elrorio.inet.mft.audit.logging.LogEntryRestorer;
import com.elrorio.inet.mft.audit.logging.LogErrorTask;
import com.elrorio.inet.mft.audit.logging.LogReadRequest;
import com.elrorio.inet.mft.audit.logging.LogRemoveRequest;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The audit-log backup (DirectoryAuditLog): entries the database log could not take are backed up per domain,
 * read back and restored the way BackupLogApplication does it, then the backup is cleaned away.
 */
public class AuditBackupLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static LogEntry entry(String user, String target, long bytesIn) {
        LogEntry entry = new LogEntry();
        entry.setClientIp("127.0.0.1");
        entry.setClientPort(40000);
        entry.setUsername(user);
        entry.setSummary("upload");
        entry.setTarget(target);
        entry.setBytesIn(bytesIn);
        return entry;
    }

    @Test
    public void backedUpEntriesAreRestoredThenCleaned() throws Exception {
        // the events DirectoryAuditLog binds itself to are named by hidden (blank) strings: give them here
        DirectoryAuditLog.remoteHandlerClass = BindingEvent.class;
        DirectoryAuditLog.handlerClass = LogErrorTask.class;
        DirectoryAuditLog.loggerClass = LogRemoveRequest.class;
        DirectoryAuditLog.readerClass = LogReadRequest.class;
        CommonEventContext server = new CommonEventContext();
        new DirectoryAuditLog(server, folder.getRoot().getPath(), true);
        MftDomain domain = new MftDomain("sales", folder.getRoot().getPath());
        new BindingEvent(server, domain).execute();

        new LogErrorTask(domain, entry("alice", "/in/a.txt", 42)).process();
        new LogErrorTask(domain, entry("bob", "/in/tab\there\nand a line", 7)).process();

        final List restored = new ArrayList();
        domain.bind(LogEntryRestorer.class, new LogEntryRestorer.Handler() {
            public void restore(LogEntryRestorer event) {
                restored.add(event.getEntry());
                event.setHandled();
            }
        });
        LogEntryIterator backup = new LogReadRequest(domain).execute().getLog();
        for (LogEntry e; (e = backup.nextRecord()) != null; ) {
            new LogEntryRestorer(domain, e).execute();
        }
        backup.close();
        assertEquals(2, restored.size());
        LogEntry first = (LogEntry) restored.get(0);
        assertEquals("alice", first.getUsername());
        assertEquals("/in/a.txt", first.getTarget());
        assertEquals(42, first.getBytesIn());
        assertEquals(40000, first.getClientPort());
        assertNull(first.getCommand());
        assertEquals("/in/tab\there\nand a line", ((LogEntry) restored.get(1)).getTarget());

        File backupFile = folder.getRoot().listFiles()[0];
        new LogRemoveRequest(domain).execute();
        assertFalse(backupFile.exists());
        try {
            new LogReadRequest(domain).execute();
            fail();
        } catch (HandleException expected) {
        }
        domain.destroy();
    }

    @Test
    public void aLineThatIsNoEntryIsRefused() throws Exception {
        File file = new File(folder.getRoot(), "hr");
        AuditLogFile log = new AuditLogFile(file);
        log.closeStream();
        FileOutputStream out = new FileOutputStream(file, true);
        out.write("not an entry\n".getBytes("UTF-8"));
        out.close();
        try {
            log.queryRecords().nextRecord();
            fail();
        } catch (AuditTable expected) {
        }
        assertTrue(file.exists());
    }
}
