/*
 * A StreamHandler that flushes after every published record and keeps its own reference to the
 * stream for getStream; it formats with PropertySuffixFormatter unless given another formatter.
 */
package com.elrorio.util.logging;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class FlushingStreamHandler extends StreamHandler {

    private final OutputStream stream;

    public FlushingStreamHandler(OutputStream out, Formatter form) {
        super(out, form);
        stream = out;
    }

    public FlushingStreamHandler(OutputStream out) {
        this(out, new PropertySuffixFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        // Only while logging is not enabled are records below the handler level dropped here.
        if (!AppLogger.isEnabled()) {
            if (!isLoggable(record)) {
                return;
            }
        }
        super.publish(record);
        flush();
    }

    public OutputStream getStream() {
        return stream;
    }

}
