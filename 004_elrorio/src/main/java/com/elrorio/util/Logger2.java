/*
 * Builds log lines, optionally prefixed with a timestamp and the message's level, and prints them
 * through a SharedPrintStream wrapper around the given PrintStream. Every message passes through
 * log, which drops it when the sink is closed, when it carries Level.FOUR, or when the logger's
 * level compares greater than the message's. trace, debug and info fix the level, while
 * logThrowable and error append a stack trace and log at info level.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger2 {
    private final SharedPrintStream sink;
    private Level level;
    private boolean showLevel = true;
    private boolean showTimestamp = true;

    public Logger2(Level level, PrintStream sink) {
        ArgChecks.notNull(level);
        ArgChecks.notNull(sink);

        this.level = level;
        this.sink = SharedPrintStream.getShared(sink);
    }

    public Logger2(PrintStream sink) {
        this(Level.FOUR, sink);
    }

    public synchronized void close() {
        sink.close();
    }

    public synchronized boolean isClosed() {
        return sink.isUnused();
    }

    public synchronized Level getLevel() {
        return level;
    }

    public synchronized void setLevel(Level level) {
        ArgChecks.notNull(level);

        this.level = level;
    }

    public synchronized void log(
            Level messageLevel, String message) {
        ArgChecks.notNull(messageLevel);
        // Level.FOUR messages are never printed, whatever the logger's own level is.
        if (isClosed()
                || (messageLevel.equals(Level.FOUR))
                || (level.compareTo(messageLevel) > 0)) {
            return;
        }

        String logMessage = "";

        if (showTimestamp) {
            Date date = new Date(System.currentTimeMillis());
            // A new formatter is built on each call from the pattern in strings[0];
            // SimpleDateFormat instances are not thread-safe, so none is shared between calls.
            DateFormat dformat = new SimpleDateFormat(strings[0]);
            String dateString = dformat.format(date);

            logMessage += dateString + " ";
        }

        if (showLevel) logMessage += messageLevel + " ";

        logMessage += message;

        sink.println(logMessage);
    }

    public synchronized void trace(String message) {
        log(Level.ONE, message);
    }

    public synchronized void debug(String message) {
        log(Level.TWO, message);
    }

    public synchronized void info(String message) {
        log(Level.THREE, message);
    }

    public synchronized void logThrowable(
            String message, Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter writer2 = new PrintWriter(writer);

        t.printStackTrace(writer2);

        // The text falls back from the given message to the throwable's own message, then to an
        // empty string; the stack trace follows after a space.
        String msg = ((message != null)) ?
                message :
                (t.getMessage() != null ? t.getMessage() : "");
        info(msg + " " + writer.toString());
    }

    /**
     * A throwable without a message reaches logThrowable with null and is logged with an empty
     * text before its stack trace.
     */
    public synchronized void error(Throwable t) {
        logThrowable(t.getMessage(), t);
    }

    @Override
    public synchronized String toString() {
        return strings[2] + level + strings[1];
    }

    public PrintStream getStream() {
        return sink.getStream();
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    /**
     * strings[0] is the timestamp pattern; strings[2] and strings[1] surround the level in
     * toString.
     */
    private static final String[] strings =
            new String[]{
                    "".intern(),
                    "".intern(),
                    "".intern(),
            };
}
