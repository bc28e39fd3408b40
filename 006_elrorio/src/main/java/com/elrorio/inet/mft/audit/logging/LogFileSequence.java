/*
 * Reads the entries of several audit-log files in array order as one sequence. The stream of only
 * one file is open at a time; its header is checked on opening, and it is closed when readEntry
 * reaches its end.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.File;

/** The entries of log files, file after file. */
public class LogFileSequence implements LogEntryIterator {

    private final LogFileParser parser;
    private final File[] files;
    private int next;
    private InputStream in;

    public LogFileSequence(LogFileParser parser, File[] files) {
        Assert.notNull(parser);
        this.parser = parser;
        Assert.notNull(files);
        this.files = files;
    }

    public LogEntry nextRecord() throws IOException, AuditTable {
        while (true) {
            if (in == null) {
                if (next >= files.length) {
                    return null;
                }
                in = new BufferedInputStream(new FileInputStream(files[next++]));
                parser.readHeader(in);
            }
            LogEntry entry = parser.readEntry(in);
            if (entry != null) {
                return entry;
            }
            // At the end of a file its stream is closed and the loop opens the next one, so files
            // with a header but no entries are passed over.
            IOTools.close(in);
            in = null;
        }
    }

    public int getProgress() {
        // Counts opened files: with 4 files, progress is 25 from the moment the first is opened
        // until the second is.
        return files.length == 0 ? 100 : next * 100 / files.length;
    }

    public void close() {
        IOTools.close(in);
        in = null;
        // Moving next to the end makes any later nextRecord return null.
        next = files.length;
    }
}
