/*
 * Stream handler that flushes after every record it writes and accepts records of any level. In
 * non-verbose mode it will not close its stream when that stream is System.out. Both behaviours
 * switch on the shared static StreamLogger.verbose flag, which is read on each call.
 */
package com.elrorio.util.logging;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class CloseSafeStreamHandler extends StreamHandler {

    private final OutputStream stream;

    public CloseSafeStreamHandler(OutputStream stream, Formatter formatter) {
        super(stream, formatter);
        this.stream = stream;
        // Level.ALL lets the handler's own level check pass every record, so only a filter can
        // reject one.
        setLevel(Level.ALL);
    }

    @Override
    public void publish(LogRecord record) {
        if (!StreamLogger.verbose) {
            if (isLoggable(record)) {
                super.publish(record);
                // Flushing here pushes each record to the stream at once instead of leaving it in
                // the handler's buffer.
                flush();
            }
        } else {
            super.publish(record);
            flush();
        }
    }

    @Override
    public synchronized void close() throws SecurityException {
        if (!StreamLogger.verbose) {
            // This is an identity comparison, so only the exact System.out object is kept open;
            // handlers on other streams still close them.
            if (stream != System.out)  {
                super.close();
            }
        } else  {
            super.close();
        }
    }

    public OutputStream getStream() {
        return stream;
    }
}
