/*
 * Holds bytes in a growable byte array with independent read and write indices, and available() is
 * their difference. Writes append at writeIndex and grow the array when it lacks room, reads
 * consume from readIndex, and close() drops the array so every later read or write throws
 * IOException through ensureOpen.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * This buffer uses a dynamically growing <code>byte[]</code> to store incoming data.
 * Every time the capacity of the current allocation is exceeded
 * a larger array is allocated and the existing content is copied into it.
 */
public class MemoryBuffer implements Buffer {

    private byte[] data;
    private int readIndex;
    private int writeIndex;

    /**
     * New instance of the buffer with the given initial capacity
     * @param capacity the initial capacity of the buffer
     */
    public MemoryBuffer(int capacity) {
        data = new byte[capacity];
    }

    /**
     * New instance with a capacity of 1 kb
     */
    public MemoryBuffer() {
        this(1024);
    }

    public int read() throws IOException {
        ensureOpen();
        // Masking with 0xFF returns the byte as 0 to 255, so -1 is left to mean nothing is
        // available.
        return available() > 0L ? data[readIndex++] & 0xFF  : -1;
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int offset, int length) throws IOException {
        int counter = BufferOutputStream.counter;
        ensureOpen();
        int available = (int)available();
        // Copies at most what is available: with 10 bytes unread and length 4 it copies 4 and
        // returns 4; with none unread it copies 0 and returns -1.
        int result = length > available ? available : length;
        System.arraycopy(data, readIndex, bytes, offset, result);
        readIndex += result;
        int count = available > 0 ? result : -1;
        if (counter != 0) {
            Event.toggle = !Event.toggle;
        }
        return count;
    }

    public long available() {
        return writeIndex - readIndex;
    }

    public long getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(long readIndex) {
        // The index is checked against 0 to writeIndex - 1 and narrowed to int, which holds
        // because writeIndex is itself an int.
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1, strings[0]);
        this.readIndex = (int)readIndex;
    }

    public void write(int b) throws IOException {
        ensureOpen();
        // A full array doubles in size: a full 1024-byte array becomes 2048.
        if (free() == 0) {
            reallocate(data.length);
        }
        data[writeIndex++] = (byte)b;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        int counter = BufferOutputStream.counter;
        ensureOpen();
        // Grows by exactly the shortfall: capacity 1024, writeIndex 1000 and length 100 leave 24
        // free, so the array grows by 76 to 1100.
        if (free() < length) {
            reallocate(length - free());
        }
        System.arraycopy(bytes, offset, data, writeIndex, length);
        writeIndex += length;
        if (Event.toggle) {
            counter++;
            BufferOutputStream.counter = counter;
        }
    }

    public long getWriteIndex() {
        return writeIndex;
    }

    /**
     * Only the write position rewinds; readIndex is not touched and the array keeps its capacity.
     */
    public void resetWrite() {
        writeIndex = 0;
    }

    public void close() {
        data = null;
    }

    private int free() {
        return data.length - writeIndex;
    }

    /**
     * Enlarges the array by size bytes, copying the whole old array so both indices stay valid.
     */
    private void reallocate(int size) {
        byte[] temp = new byte[data.length + size];
        System.arraycopy(data, 0, temp, 0, data.length);
        data = temp;
    }

    private void ensureOpen() throws IOException {
        if (data == null) {
            throw new IOException(strings[1]);
        }
    }

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
