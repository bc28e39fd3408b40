/*
 * Joins a writing thread and a reading thread like a pipe, passing bytes through a bounded queue
 * of Chunk objects. write wraps each slice in a Chunk and offers it, retrying every 50 ms until
 * the queue takes it or the queue is closed. read takes bytes from the current chunk and polls for
 * the next one once it runs dry. The volatile closed flag is the shared shutdown signal: once it
 * is set, writers that cannot enqueue fail with an IOException, and read returns -1 when nothing
 * is left to take.
 */
package com.elrorio.util.io;

import com.elrorio.util.Time;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ChunkQueue {
    /**
     * Timeout for each offer or poll attempt, so a blocked call notices close within about 50 ms.
     */
    private static final Time POLL_TIMEOUT;
    private final BlockingQueue<Chunk> queue;
    /**
     * Volatile so that a close() on one thread is seen by writers and readers looping on others.
     */
    private volatile boolean closed;
    /**
     * Used only from the read side; waitForData replaces it, and it is null after a poll that
     * timed out.
     */
    private Chunk current;
    private static final String ERROR_MESSAGE;

    static {
        // decodes the message text
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 58;
                    break;
                case 4:
                    key = 94;
                    break;
                case 5:
                    key = 12;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (62 ^ key));
        }
        ERROR_MESSAGE = new String(chars).intern();
        POLL_TIMEOUT = Time.millis(50L);
    }

    /**
     * n is how many chunks may wait before write has to retry; LinkedBlockingQueue rejects values
     * below 1 with IllegalArgumentException.
     */
    public ChunkQueue(int n) {
        this.queue = new LinkedBlockingQueue<Chunk>(n);
    }

    public ChunkQueue() {
        // A capacity of Integer.MAX_VALUE makes the queue in effect unbounded, so write rarely
        // waits for room.
        this(Integer.MAX_VALUE);
    }

    /**
     * Returns at most n2 bytes, all taken from a single chunk, so it may return fewer than are
     * queued; -1 means the queue is closed with no data to hand out.
     */
    public int read(byte[] byArray, int n, int n2) throws IOException {
        if (this.currentHasData()) {
            return this.current.read(byArray, n, n2);
        }
        if (this.waitForData()) {
            return this.current.read(byArray, n, n2);
        }
        return -1;
    }

    public void write(byte[] byArray, int n, int n2) throws IOException {
        boolean bl = false;
        while (!this.closed && !bl) {
            try {
                Chunk chunk = this.newChunk(byArray, n, n2);
                bl = this.queue.offer(chunk, POLL_TIMEOUT.value, POLL_TIMEOUT.unit);
            }
            catch (InterruptedException interruptedException) {
                // interrupted while waiting for space: try again
            }
        }
        // A chunk accepted before close still counts as written; only a write that never got into
        // the queue fails.
        if (this.closed && !bl) {
            throw new IOException(ERROR_MESSAGE);
        }
    }

    public void close() {
        this.closed = true;
    }

    private boolean waitForData() {
        // Fast path: after close, an empty queue means the end of data.
        if (this.closed && this.queue.isEmpty()) {
            return false;
        }
        while (true) {
            try {
                // poll returns null on timeout, which leaves current empty, so the loop polls
                // again.
                this.current = this.queue.poll(POLL_TIMEOUT.value, POLL_TIMEOUT.unit);
            }
            catch (InterruptedException interruptedException) {
                // interrupted while waiting: check the state and poll again
            }
            // Leaves the loop on data or on close; after close it reports whether the last poll
            // still brought data.
            if (this.currentHasData() || this.closed) {
                return this.currentHasData();
            }
        }
    }

    private Chunk newChunk(byte[] byArray, int n, int n2) {
        return new Chunk(byArray, n, n2, null);
    }

    private boolean currentHasData() {
        return this.current != null && !this.current.isExhausted();
    }

    private boolean isCurrentExhausted() {
        return this.current == null || this.current.isExhausted();
    }

    /**
     * Sleeps in 50 ms steps until every queued chunk has been taken or the queue is closed; the
     * chunk being read may still be unfinished when it returns.
     */
    final void waitUntilDrained() {
        while (!this.closed && !this.queue.isEmpty()) {
            POLL_TIMEOUT.sleepSafe();
        }
    }
}
