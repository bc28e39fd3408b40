package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrorio.inet.mft.audit.logging.LogEntryIterator;
import com.elrorio.inet.mft.common.LogEntry;

import java.io.File;

import org.junit.Test;

/**
 * A domain's audit log file as the directory audit log keeps it (that log's own event binding is a hidden name):
 * entries are appended, survive a reopen without a second header, and read back in order, tabs and all.
 */
public class AuditLogFileTest {

    private static LogEntry entry(String user, String command) {
        LogEntry e = new LogEntry();
        e.setUsername(user);
        e.setCommand(command);
        e.setBytesIn(7);
        return e;
    }

    @Test
    public void entriesAreAppendedAcrossReopensAndReadBack() throws Exception {
        // createTempFile then delete: only a fresh, unique name is wanted. The log creates the
        // file itself.
        File file = File.createTempFile("audit", ".log");
        file.delete();
        AuditLogFile log = new AuditLogFile(file);
        log.writeRecord(entry("ann", "STOR a\tb.txt"));
        // Closing and reopening the log: the second instance must append, not truncate, and must
        // not write a second header.
        log.closeStream();
        log = new AuditLogFile(file);
        log.writeRecord(entry("bob", "RETR c.txt"));
        LogEntryIterator it = log.queryRecords();
        LogEntry first = it.nextRecord();
        // The tab inside the command survives the round trip, and bytesIn 7 reads back as 7.
        assertEquals("ann STOR a\tb.txt 7", first.getUsername() + " " + first.getCommand() + " " + first.getBytesIn());
        assertEquals("bob", it.nextRecord().getUsername());
        // null marks the end after exactly two records.
        assertNull(it.nextRecord());
        it.close();
        log.deleteFile();
        assertEquals(false, file.exists());
    }
}
