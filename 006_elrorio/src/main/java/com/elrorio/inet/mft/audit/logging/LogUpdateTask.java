/*
 * Background task that writes one log entry to the database, using the manager's connection and
 * writer settings, then announces it with a LogUpdatedEvent. Any failure is logged as a warning
 * and the entry is handed to LogErrorTask. The connection is closed in the finally block.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.DBTools;
import com.elrorio.util.task.AbstractTask;

import java.sql.Connection;
import java.util.logging.Level;

final class LogUpdateTask extends AbstractTask
{
    private final LogEntry logEntry;
    private final LogManager manager;
    private static final String decodedText = LogUpdateTask.xorDecode(
        toXorChars(""));


    public LogUpdateTask(LogManager manager, LogEntry entry)
    {
        this.manager = manager;
        logEntry = entry;
    }


    protected void execute() throws Exception
    {
        // Starts as null so the finally block can still run when connectionOf throws before a
        // connection exists.
        Connection con = null;

        try {
            con = LogManager.connectionOf(manager);
            new LogWriter(LogManager.writerConfigOf(manager)).setEntry(logEntry).write(con);

            // Fired only after write returns. Because the catch takes any Throwable, a failure
            // while firing also sends an entry that was already written to LogErrorTask.
            new LogUpdatedEvent(LogManager.eventContextOf(manager), logEntry).fire();
        } catch (Throwable e) {
            LogManager.loggerOf(manager).log(Level.WARNING, decodedText, e);
            new LogErrorTask(LogManager.errorContextOf(manager), logEntry).process();
        } finally {
            DBTools.close(con);
        }
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? ';' : i % 5 == 1 ? '8' : i % 5 == 2 ? 'E' : i % 5 == 3 ? '`' : '\u0011';
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 17;
        }
        return chars;
    }
}
