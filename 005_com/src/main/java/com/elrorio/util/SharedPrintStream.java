/*
 * Hands out one wrapper per PrintStream and counts its holders, so the underlying stream is closed
 * only when the last holder calls close. getShared creates a wrapper with count 1 on the first
 * request for a stream, raises the count on later requests, and close lowers it. System.out has a
 * single permanent wrapper that is never counted or closed.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class SharedPrintStream {

    private static final SharedPrintStream STDOUT = new SharedPrintStream(System.out);
    private static final Map INSTANCES = new HashMap();

    private final PrintStream stream;
    private int refCount;

    public static synchronized SharedPrintStream getShared(PrintStream stream) {
        ArgChecks.checkNotNull(stream);
        // System.out is matched by identity and bypasses both the map and the count.
        if (stream == System.out) {
            return STDOUT;
        } else if (!INSTANCES.containsKey(stream)) {
            SharedPrintStream shared = new SharedPrintStream(stream);
            INSTANCES.put(stream, shared);
            return shared;
        } else {
            SharedPrintStream shared = (SharedPrintStream)INSTANCES.get(stream);
            shared.acquire();
            return shared;
        }
    }

    private SharedPrintStream(PrintStream stream) {
        this.stream = stream;
        refCount = 1;
    }

    private synchronized void acquire() {
        refCount++;
    }

    private synchronized void release() {
        refCount--;
    }

    public synchronized void println(String str) {
        if (isUnused()) {
            return;
        }
        stream.println(str);
    }

    public synchronized void close() {
        if (this == STDOUT) {
            return;
        }

        release();
        // Once the count reaches zero, println does nothing; the map entry is kept, so a later
        // getShared for this stream returns this wrapper and raises the count from zero.
        if (refCount == 0) {
            stream.close();
        }
    }

    public synchronized boolean isUnused() {
        return refCount == 0;
    }

    public PrintStream getStream() {
        return stream;
    }
}
