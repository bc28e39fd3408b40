/*
 * Writes log records straight to a print stream. The constructor turns off parent handlers and
 * sets the level. log then drops records below that level and builds each line from an optional
 * timestamp, an optional level header and the message. Both print switches can change at any time
 * and apply from the next record on.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.Date;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A logger that writes the messages its level lets through to a print stream, each line
 * optionally preceded by a timestamp and by the level as header.
 */
public class DebugLogger extends Logger {

    private final PrintStream stream;
    private boolean printTimestamp = true;
    private boolean printHeader = true;

    public DebugLogger(DebugLevel level, PrintStream stream) {
        super(null, null);
        this.stream = stream;
        setUseParentHandlers(false);
        setLevel(level);
    }

    @Override
    public DebugLevel getLevel() {
        // The cast holds only while every level set on this logger is a DebugLevel; setLevel
        // accepts any Level, and another kind makes this throw ClassCastException.
        return (DebugLevel) super.getLevel();
    }

    public PrintStream getStream() {
        return stream;
    }

    public void setPrintTimestamp(boolean printTimestamp) {
        this.printTimestamp = printTimestamp;
    }

    public void setPrintHeader(boolean printHeader) {
        this.printHeader = printHeader;
    }

    @Override
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (printTimestamp) {
            line.append(new Date(record.getMillis())).append(' ');
        }
        if (printHeader) {
            line.append(record.getLevel().getName()).append(": ");
        }
        // The raw message is printed, so parameters of the record are not substituted; with both
        // switches on a line reads like "<date> INFO: text".
        stream.println(line.append(record.getMessage()));
    }
}
