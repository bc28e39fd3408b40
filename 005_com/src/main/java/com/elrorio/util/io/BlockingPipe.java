package com.elrorio.util.io;

import com.elrorio.util.Time;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Pipe that passes chunks of bytes from writers to a reader through a blocking queue.
 */
public class BlockingPipe {
    // 10 milliseconds
    private static final Time TIMEOUT = Time.millis(10);

    private final BlockingQueue<ByteChunk> queue;
    private volatile boolean closed;
    private ByteChunk current;

    /**
     * Constructor with specified capacity. Default is unbounded.
     * @param capacity
     *        queue capacity
     */
    public BlockingPipe(int capacity) {
        queue = new LinkedBlockingQueue<>(capacity);
    }

    public BlockingPipe() {
        this(Integer.MAX_VALUE);
    }

    /**
     * Reads a specified amount of data from current element.
     * @param b
     *        array to write data to
     * @param off
     *        offset where to write data into array
     * @param len
     *        amount of data to be read
     * @return
     *        number of bytes read, or -1 if the pipe is closed
     */
    public int read(byte[] b, int off, int len) throws IOException{
        awaitCurrent();
        if (!isCurrentDone() && closed) {
            return -1;
        }
        return current.read(b, off, len);
    }

    /**
     * Queues a specified amount of data as a new element.
     * @param b
     *        array to take data from
     * @param off
     *        offset of the data in the array
     * @param len
     *        amount of data to be written
     */
    public void write(byte[] b, int off, int len) throws IOException{
        boolean offered = false;
        while (!closed) {
            try {
                offered = queue.offer(new ByteChunk(b, off, len), TIMEOUT.value, TIMEOUT.unit);
            } catch (InterruptedException ignore) {
                // retry until offered or closed
            }
            if (offered) break;
        }
        if (closed && !offered) {
            throw new IOException(message);
        }
    }

    /**
     * Mark the pipe as closed.
     */
    public void close() {
        closed = true;
    }

    /**
     * Polls the queue for the current element until it is done or the pipe is closed.
     */
    private void awaitCurrent() {
        boolean empty = (closed && queue.isEmpty());
        if (empty) return;
        while (!isCurrentDone()) {
            try {
                if (closed) break;
                current = queue.poll(TIMEOUT.value, TIMEOUT.unit);
            } catch (InterruptedException e) {
                // poll again
            }
        }
    }

    private boolean isCurrentDone() {
        return current != null && !current.hasRemaining();
    }

    final void awaitDrain() {
        while (!(closed || queue.isEmpty())) {
            TIMEOUT.sleepSafe();
        }
    }

    private static final String message = decode("");

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
