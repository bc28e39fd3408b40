/*
 * Collects bytes in a growable array and acts as an OutputStream. count marks how many leading
 * bytes of buffer hold data. Every write appends at count after ensureCapacity has replaced buffer
 * with a larger copy if needed. setSize, reset and removeFirst move count without writing
 * anything. getBuffer exposes the raw array, which may be longer than size(), while toByteArray,
 * writeTo and toString2 read only the first count bytes.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class ByteArrayBuffer extends OutputStream {

    public static final int DEFAULT_CAPACITY = 128;

    /**
     * Backing array, replaced whenever ensureCapacity grows it, so an array obtained from
     * getBuffer is no longer the live storage after a growing write.
     */
    private byte[] buffer;
    private int count;

    public static boolean bypass;

    /**
     * Uses the given array itself as storage and treats its first count bytes as existing content;
     * count is checked against 0 and buffer.length before it is stored.
     */
    public ByteArrayBuffer(byte[] buffer, int count) {
        ArgChecks.checkNotNull(buffer);
        this.buffer = buffer;

        ArgChecks.checkInRange(count, 0L, buffer.length, strings[0]);
        this.count = count;
    }

    public ByteArrayBuffer(byte[] buffer) {
        this(buffer, 0);
    }

    public ByteArrayBuffer(int capacity) {
        this(new byte[capacity]);
    }

    public ByteArrayBuffer() {
        this(ByteArrayBuffer.DEFAULT_CAPACITY);
    }

    public ByteArrayBuffer wrap(byte[] buffer, int size) {
        this.buffer = buffer;
        this.count = size;
        return this;
    }

    @Override
    public void write(int b) {
        int sizeIncreased = count + 1;
        ensureCapacity(sizeIncreased);
        buffer[count] = (byte) b;
        count = sizeIncreased;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // Capacity is ensured before the copy, so arraycopy has room for len bytes starting at
        // count, and count is only advanced once the copy has succeeded.
        int sizeIncreased = count + len;
        ensureCapacity(sizeIncreased);
        System.arraycopy(b, off, buffer, count, len);
        count = sizeIncreased;
    }

    @Override
    public void close() {
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int size() {
        return count;
    }

    /**
     * Growing the size exposes whatever the array already holds past the old count: zeros in space
     * just added by ensureCapacity, earlier bytes otherwise.
     */
    public ByteArrayBuffer setSize(int size) {
        ArgChecks.checkAtLeast(size, 0L, strings[0]);
        ensureCapacity(size);
        count = size;
        return this;
    }

    /**
     * Drops the first length bytes by shifting the rest to the front; for example count 10 and
     * length 4 moves bytes 4..9 to positions 0..5 and leaves count 6, while removing exactly count
     * bytes just resets.
     */
    public ByteArrayBuffer removeFirst(int length) {
        if (length == 0) {
            return this;
        }

        int newSize = count - length;
        if (newSize == 0) {
            reset();
            return this;
        }

        ArrayUtils.copy(buffer, length, buffer, 0, newSize);
        count = newSize;
        return this;
    }

    /**
     * Keeps the array and its capacity; old bytes stay in place until they are overwritten.
     */
    public ByteArrayBuffer reset() {
        count = 0;
        return this;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(buffer, 0, count);
    }

    public byte[] toByteArray() {
        return ArrayUtils.copyRange(buffer, 0, count);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public String toString2(String charset) throws UnsupportedEncodingException {
        return new String(buffer, 0, count, charset);
    }

    @Override
    public String toString() {
        return strings[2] + buffer.length + strings[1] + count + '}';
    }

    /**
     * Grows to double the current length, or to the exact need if that is larger: a full 128-byte
     * buffer receiving one byte grows to 256, while an empty 128-byte buffer receiving 300 bytes
     * grows to 300. Only the first count bytes are carried into the new array.
     */
    private void ensureCapacity(int sizeIncreased) {
        if (sizeIncreased <= buffer.length) {
            return;
        }

        int nextSize = Math.max(buffer.length * 2, sizeIncreased);
        byte[] nextBuffer = ArrayUtils.copy(buffer, 0, new byte[nextSize], 0, count);
        buffer = nextBuffer;
    }

    /**
     * Message texts used by toString and the argument checks, filled once by the static block
     * below before any constructor can run.
     */
    private static final String[] strings = new String[3];

    // Unmasks the class's message strings.
    static {
        String[] cur = strings;
        int idx = 0;
        String enc = "";
        int state = -1;
        decode:
        for (; ; ) {
            int prev = state;
            char[] chars = enc.toCharArray();
            int len = chars.length;
            for (int k = 0; len > k; k++) {
                char ch = chars[k];
                int key;
                switch (k % 5) {
                    case 0:
                        key = 99; break;
                    case 1:
                        key = 126; break;
                    case 2:
                        key = 11; break;
                    case 3:
                        key = 94; break;
                    default:
                        key = 28; break;
                }
                chars[k] = (char) (ch ^ key);
            }
            String decoded = new String(chars).intern();
            switch (prev) {
                case 0:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 2;
                    enc = "";
                    state = 1;
                    break;
                case 1:
                    cur[idx] = decoded;
                    break decode;
                default:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 1;
                    enc = "";
                    state = 0;
                    break;
            }
        }
    }
}
