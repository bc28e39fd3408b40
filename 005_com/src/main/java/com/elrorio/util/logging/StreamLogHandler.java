/*
 * The StreamHandler used by AppLogger: it accepts every level until told otherwise, flushes after
 * each record, and keeps its stream for getStream.
 */
package com.elrorio.util.logging;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class StreamLogHandler extends StreamHandler {

    private final OutputStream stream;

    public StreamLogHandler(OutputStream out, Formatter form) {
        super(out, form);
        stream = out;
        setLevel(Level.ALL);
    }

    @Override
    public void publish(LogRecord record) {
        try {
            // Level filtering happens here only while AppLogger reports logging as not enabled.
            if (!AppLogger.isEnabled()) {
                if (!isLoggable(record)) {
                    return;
                }
            }
        } catch (SecurityException ex) {
            throw ex;
        }
        super.publish(record);
        flush();
    }

    @Override
    public synchronized void close() throws SecurityException {
        // While silenced, a handler on System.out leaves the stream open, so closing it, as
        // setOutput does, keeps the console usable. Otherwise StreamHandler.close flushes and
        // closes the stream.
        boolean silenced = AppLogger.isSilenced();
        if (silenced && stream == System.out) {
            return;
        }
        super.close();
    }

    public OutputStream getStream() {
        return stream;
    }

}
