/*
 * Hands bytes from a writer thread to a reader thread through a queue of chunks. write enqueues a
 * chunk, waiting in 10 ms steps while the queue is full. read takes chunks from the queue one at a
 * time and serves bytes from the current one until it is used up. close sets a volatile flag that
 * every loop checks, so blocked writers, readers and drain callers return within about one timeout
 * step. The current chunk is touched only by reading code.
 */
package com.elrorio.util.io;

import com.elrorio.util.Duration;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PipeBuffer {

    private static final Duration TIMEOUT = Duration.ofMillis(10);

    private final BlockingQueue<Chunk> queue;

    private volatile boolean closed;
    private Chunk current;

    private static final String STRING;

    // Decodes the string constant, which is stored in encoded form.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        STRING = new String(chars).intern();
    }

    public PipeBuffer(int capacity) {
        // The capacity counts chunks, not bytes. LinkedBlockingQueue rejects a capacity below one
        // with an IllegalArgumentException.
        this.queue = new LinkedBlockingQueue<Chunk>(capacity);
    }

    public PipeBuffer() {
        this(Integer.MAX_VALUE);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        fill();
        // A value of -1 is returned only once the pipe is closed and no current chunk has bytes
        // left. Otherwise the remaining bytes of the current chunk are read.
        if (!hasRemaining() && closed) {
            return -1;
        }
        return current.read(buffer, offset, length);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        boolean accepted = false;
        // offer is retried in 10 ms steps, so a full queue blocks the writer until space frees up
        // or close() is called. An interrupt is swallowed and the loop simply tries again.
        while (!closed && !accepted) {
            try {
                accepted = queue.offer(new Chunk(buffer, offset, length, null), TIMEOUT.amount, TIMEOUT.unit);
            } catch (InterruptedException ignore) {
            }
        }
        // A chunk that was accepted before close counts as written. Only a write still waiting
        // when the pipe closed fails.
        if (closed && !accepted) {
            throw new IOException(STRING);
        }
    }

    public void close() {
        closed = true;
    }

    private void fill() {
        if (closed && queue.isEmpty()) {
            return;
        }
        // Polls until a chunk with unread bytes arrives. A poll that times out leaves current
        // null, so the loop repeats and checks the closed flag again.
        while (!hasRemaining()) {
            if (closed) {
                return;
            }
            try {
                current = queue.poll(TIMEOUT.amount, TIMEOUT.unit);
            } catch (InterruptedException ignore) {
            }
        }
    }

    private boolean hasRemaining() {
        return current != null && !current.isExhausted();
    }

    final void drain() {
        // Blocks, sleeping 10 ms between checks, until the reader has taken every queued chunk or
        // the pipe has been closed.
        while (!closed && !queue.isEmpty()) {
            TIMEOUT.sleepQuietly();
        }
    }

}
