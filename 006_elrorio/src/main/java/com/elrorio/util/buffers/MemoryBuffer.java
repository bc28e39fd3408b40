/*
 * Buffer held in a growable byte array, with int read and write positions into it. Writes grow the
 * array when space runs out, reads copy from readIndex up to writeIndex, and close drops the array
 * so every later read or write fails through ensureOpen with an IOException.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class MemoryBuffer implements Buffer {

    private byte[] data;
    private int readIndex;
    private int writeIndex;
    private final static String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public MemoryBuffer(int initialCapacity) {
        this.data = new byte[initialCapacity];
    }

    public MemoryBuffer() {
        this(1024);
    }

    public int read() throws IOException {
        ensureOpen();
        // Masking with 0xff returns the byte as 0 to 255, so a stored byte of -1 is not confused
        // with end of data.
        return available() > 0 ? (data[readIndex++] & 0xff) : -1;
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        boolean flag = BufferOutputStream.flag;
        ensureOpen();

        // Example: with 5 bytes unread and len 8, readCount is 5 and 5 is returned; with none
        // unread, nothing is copied and -1 is returned.
        final int size = (int) available();
        final int readCount = len > size ? size : len;

        System.arraycopy(data, readIndex, b, off, readCount);

        readIndex += readCount;
        final int result = size > 0 ? readCount : -1;

        if (flag) Event.flag = !Event.flag;

        return result;
    }

    public long available() {
        return writeIndex - readIndex;
    }

    public long getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(long readIndex) {
        Assert.inRangeInclusive(readIndex, 0l, writeIndex - 1, messages[1]);
        this.readIndex = (int) readIndex;
    }

    public void write(int b) throws IOException {
        ensureOpen();

        // A full array grows by its current length, so it doubles.
        if (free() == 0) {
            reallocate(data.length);
        }

        data[writeIndex++] = (byte) b;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        boolean toggled = BufferOutputStream.flag;
        ensureOpen();

        // Growth covers only the shortfall: with 1024 bytes, 1000 written and len 100, free is 24
        // and the array grows by 76 to exactly 1100.
        if (free() < len) {
            reallocate(len - free());
        }

        System.arraycopy(b, off, data, writeIndex, len);
        writeIndex += len;
        if (Event.flag)
            BufferOutputStream.flag = !toggled;
    }

    public long getWriteIndex() {
        return writeIndex;
    }

    /**
     * Writing rewinds without clearing the array or readIndex; later writes overwrite from index
     * 0.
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

    private void reallocate(int expandBy) {
        // The whole old array is copied, so stored bytes keep their indices and both positions
        // stay valid.
        byte[] temp = new byte[data.length + expandBy];
        System.arraycopy(data, 0, temp, 0, data.length);

        data = temp;
    }

    private void ensureOpen() throws IOException {
        if (data == null) {
            throw new IOException(messages[0]);
        }
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1)
            chars[0] ^= '^';

        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 78; break;
                case 1: key = 31; break;
                case 2: key = 33; break;
                case 3: key = 70; break;
                default: key = '^';
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
