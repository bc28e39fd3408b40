package com.elrorio.util;

/**
 * A synchronized queue of bytes.
 */

public class ByteQueue {

    private static final int END_OF_STREAM = -1;
    private static final int DEFAULT_CAPACITY = 10;

    /**
     * Unread bytes are held between readIndex and writeIndex; space before readIndex is reclaimed
     * only when the buffer grows.
     */
    private byte[] buffer;
    private int readIndex;
    private int writeIndex;

    public ByteQueue(byte[] bytes) {
        ArgChecks.checkNotNull(bytes);
        // The array is copied so later changes by the caller do not reach the queue, and all of it
        // starts out unread.
        this.buffer     = bytes.clone();
        this.writeIndex = buffer.length;
    }

    public ByteQueue(int capacity) {
        // A capacity of 0 is allowed; the first write then grows it from DEFAULT_CAPACITY.
        this.buffer = new byte[capacity];
    }

    public ByteQueue() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Retrieves the number of bytes available for reading.
     *
     * @return The number of bytes available.
     */
    public synchronized int available() {
        return (writeIndex - readIndex);
    }

    /**
     * Writes a byte to the queue.
     *
     * @param b The byte to be written.
     */
    public synchronized void write(int b) {
        ensureCapacity(1);
        buffer[writeIndex++] = (byte) (b & 0xFF);
    }

    /**
     * Writes bytes from the supplied byte array to the queue.
     *
     * @param bytes The byte array to be written.
     * @param off The starting offset in the byte array.
     * @param length The number of bytes to be written.
     */
    public synchronized void write(byte[] bytes, int off, int length) {
        ArgChecks.checkRange(bytes, off, length);
        ensureCapacity(length);
        System.arraycopy(bytes, off, buffer, writeIndex, length);
        writeIndex += length;
    }

    /**
     * Writes a byte array to the queue.
     *
     * @param buffer The buffer to write.
     */
    public void write(byte[] buffer) {
        write(buffer,0,buffer.length);
    }

    /**
     * Reads a single byte from the queue.
     *
     * @return The byte read, or -1 if the queue is empty.
     */
    public synchronized int read() {
        if (available() == 0) {
            return END_OF_STREAM;
        }
        // Masked so a byte of 0xFF returns 255 and cannot be taken for END_OF_STREAM.
        return buffer[readIndex++] & 0xFF;
    }

    /**
     * Reads some number of bytes from the queue and places them into the supplied byte array.
     * The number of bytes that is actually read is the minimum of the number of bytes requested and
     * the number of bytes available.
     *
     * @param bytes The byte array to be filled.
     * @param off The starting offset in the byte array.
     * @param length The number of bytes to be read.
     * @return The number of bytes actually read, or -1 if the queue is empty.
     */
    public synchronized int read(byte[] bytes, int off, int length) {
        ArgChecks.checkRange(bytes, off, length);

        // An empty queue returns -1 even when length is 0.
        if (available() == 0) {
            return END_OF_STREAM;
        }

        int bytesRead;
        if (available() > length) {
            bytesRead = length;
        } else {
            bytesRead = available();
        }

        System.arraycopy(buffer, readIndex, bytes, off, bytesRead);
        readIndex += bytesRead;
        
        return bytesRead;
    }

    /**
     * Reads bytes from the queue and places them into the supplied byte array.
     *
     * @param buffer The byte array to be filled.
     * @return The number of bytes actually read.
     */
    public int read(byte[] buffer) {
        return read(buffer,0,buffer.length);
    }

    // Grows the buffer when the free space after writeIndex is too small, compacting unread bytes to the start.
    private void ensureCapacity(int length) {
        if (buffer.length - writeIndex < length) {
            // Needs room only for the unread bytes plus the new ones, since compaction drops the
            // consumed prefix.
            int requiredLength = available() + length;
            int newLength = buffer.length > 0 ? buffer.length : DEFAULT_CAPACITY;
            // Doubles until it fits: 10 unread plus 25 new needs 35, so 10 grows to 20 and then
            // 40.
            while (newLength < requiredLength) {
                newLength *= 2;
            }
            byte[] newBuffer = new byte[newLength];
            System.arraycopy(buffer, readIndex, newBuffer, 0, available());
            // Set from available() before readIndex is reset, while the old indexes still give the
            // unread count.
            writeIndex = available();
            readIndex = 0;
            buffer = newBuffer;
        }
    }
}
