/*
 * Counts the users of a PrintStream so it is closed only when its last user closes it. acquire
 * hands out one wrapper per PrintStream, counting each call, and System.out always maps to one
 * wrapper that close never counts down.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class SharedPrintStream {
    private static final SharedPrintStream stdout =
            new SharedPrintStream(System.out);
    /**
     * Keys use PrintStream's equals, inherited from Object, so only the same stream object finds
     * an existing wrapper.
     */
    private static final Map streams = new HashMap();

    public static synchronized SharedPrintStream
    acquire(PrintStream ps) {
        ArgChecks.notNull(ps);

        if (ps == System.out) return stdout;

        // The first acquire registers a wrapper with a count of one and later ones add one each,
        // so two acquires followed by one close leave the stream open.
        if (!streams.containsKey(ps)) {
            SharedPrintStream sps = new SharedPrintStream(ps);
            streams.put(ps, sps);
            return sps;
        }

        SharedPrintStream sps = (SharedPrintStream)
                streams.get(ps);
        sps.incrementRefCount();
        return sps;
    }

    private final PrintStream stream;
    private int refCount;

    private SharedPrintStream(PrintStream ps) {
        this.stream = ps;
        this.refCount = 1;
    }

    private synchronized void incrementRefCount() {
        refCount += 1;
    }

    private synchronized void decrementRefCount() {
        refCount -= 1;
    }

    public synchronized void println(String s) {
        // Once the count has reached zero, printing is silently ignored.
        if (isClosed()) return;

        stream.println(s);
    }

    public synchronized void close() {
        if (this == stdout)
            return;
        decrementRefCount();
        // only the last holder really closes the stream
        if (refCount != 0)
            return;
        stream.close();
    }

    public synchronized boolean isClosed() {
        return refCount == 0;
    }

    public PrintStream getStream() {
        return stream;
    }
}
