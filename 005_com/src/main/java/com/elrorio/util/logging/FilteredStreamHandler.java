/*
 * Stream handler that flushes after each record it writes, so output appears at once. When
 * StreamLogger.verbose is set, it hands records to StreamHandler.publish without running its own
 * isLoggable check first.
 */
package com.elrorio.util.logging;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class FilteredStreamHandler extends StreamHandler {

    /**
     * Kept because StreamHandler offers no public getter for its output stream.
     */
    private final OutputStream stream;

    public FilteredStreamHandler(OutputStream stream, Formatter formatter) {
        super(stream, formatter);
        this.stream = stream;
    }

    /**
     * Uses LineSeparatorFormatter by default, which writes each message followed by a line
     * separator.
     */
    public FilteredStreamHandler(OutputStream stream) {
        this(stream, new LineSeparatorFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        if (!StreamLogger.verbose) {
            if (isLoggable(record)) {
                super.publish(record);
                flush();
            }
        } else {
            super.publish(record);
            flush();
        }
    }

    public OutputStream getStream() {
        return stream;
    }
}
