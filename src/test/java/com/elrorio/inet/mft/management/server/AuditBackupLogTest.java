package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.audit.logging.AuditTable;
import com.elrorio.inet.mft.audit.logging.LogEntryIterator;
import com.elrorio.inet.mft.common.LogEntry;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The audit-log backup file: entries backed up, read back for restoring, then the file cleaned away. */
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
    public void backedUpEntriesAreReadBackThenCleaned() throws Exception {
        File file = new File(folder.getRoot(), "sales");
        AuditLogFile log = new AuditLogFile(file);
        log.writeRecord(entry("alice", "/in/a.txt", 42));
        log.closeStream();
        log = new AuditLogFile(file);
        log.writeRecord(entry("bob", "/in/tab\there\nand a line", 7));

        LogEntryIterator entries = log.queryRecords();
        LogEntry first = entries.nextRecord();
        LogEntry second = entries.nextRecord();
        assertNull(entries.nextRecord());
        entries.close();
        assertEquals("alice", first.getUsername());
        assertEquals("/in/a.txt", first.getTarget());
        assertEquals(42, first.getBytesIn());
        assertEquals(40000, first.getClientPort());
        assertNull(first.getCommand());
        assertEquals("/in/tab\there\nand a line", second.getTarget());

        log.deleteFile();
        assertFalse(file.exists());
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
    }
}
