/*
 * Reference counting for print streams: forStream gives every caller the one SharedStream for a
 * stream and counts a use per call. close undoes one use and closes the real stream when none
 * remain. System.out maps to a fixed instance that is never counted or closed, and println is
 * skipped once the count reaches zero.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reference-counted wrapper around a print stream; System.out is shared and never closed.
 */
class SharedStream {
    /**
     * Locks on the class, so lookup, creation and acquire cannot interleave with another forStream
     * call.
     */
    public static synchronized SharedStream forStream(PrintStream stream) {
        ArgChecks.checkNotNull(stream);
        if (stream == System.out) {
            return STDOUT;
        }
        else {
            if (!instances.containsKey(stream)) {
                SharedStream shared = new SharedStream(stream);
                instances.put(stream, shared);
                return shared;
            }
            else {
                SharedStream shared = (SharedStream) instances.get(stream);
                shared.acquire();
                return shared;
            }
        }
    }

    private SharedStream(PrintStream stream) {
        this.stream = stream;
        refCount = 1;
    }

    private synchronized void acquire() {
        refCount++;
    }

    private synchronized void release() {
        refCount--;
    }

    public synchronized void println(String s) {
        if (!isClosed()) {
            stream.println(s);
        }
    }

    public synchronized void close() {
        if (this != STDOUT) {
            release();
            // Example: two forStream calls give a count of 2; the first close leaves 1, and the
            // second reaches 0 and closes stream.
            if (refCount == 0) {
                stream.close();
            }
        }
    }

    public synchronized boolean isClosed() {
        return refCount == 0;
    }

    public PrintStream getStream() {
        return stream;
    }

    // fields ------------------------------------------------------------------------------------

    private final PrintStream stream;
    private int refCount;

    private static final SharedStream STDOUT = new SharedStream(System.out);
    private static final Map instances = new HashMap();
}
