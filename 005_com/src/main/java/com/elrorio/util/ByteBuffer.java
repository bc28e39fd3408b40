/*
 * Growable byte array that appends bytes, byte arrays, other buffers, strings in a given charset
 * and chars cut to their low byte, then searches, slices or converts its contents. The buffer
 * field holds the storage and bytes counts how many leading entries are valid. Every append goes
 * through append(byte[], int, int), which calls expand first so the array can hold the data before
 * copying.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class ByteBuffer {

    private static final int DEFAULT_BUFFER_SIZE = 8096;

    private byte[] buffer;
    /**
     * Count of valid bytes; entries from this index to the end of buffer are spare capacity.
     */
    private int bytes;

    public ByteBuffer() {
        this(DEFAULT_BUFFER_SIZE);
    }

    public ByteBuffer(int size) {
        buffer = new byte[size];
        bytes = 0;
    }

    public ByteBuffer(byte[] data) {
        // Wraps the given array without copying, so later changes to it show through, and counts
        // the whole array as content.
        buffer = data;
        bytes += buffer.length;
    }

    public void append(ByteBuffer buffer) {
        append(buffer.toByteArray());
    }

    public void append(byte[] data, int start, int size) {
        if (data != null) {
            // Grows to fit before writing. A null array is ignored, but start and size are not
            // checked here, so a bad range fails with an array index exception.
            expand(bytes + size);
            for (int i = 0; i < size; i++) {
                this.buffer[this.bytes++] = data[start + i];
            }
        }
    }

    public void append(byte[] data) {
        if (data != null) {
            append(data, 0, data.length);
        }
    }

    public void append(byte b) {
        append(new byte[] {b}, 0, 1);
    }

    public void append(String str, Charset charset) {
        if (str != null) {
            byte[] data = charset != null? str.getBytes(charset) : str.getBytes(Charset.defaultCharset());

            append(data);
        }
    }

    public void append(String str, String charsetName) throws UnsupportedEncodingException {
        if (str != null) {
            append(str.getBytes(charsetName));
        }
    }

    public void append(char data[]) {
        // Each char is cast to byte, keeping only its low eight bits; for example U+0141 is stored
        // as 0x41.
        for (int i = 0; i < data.length; i++) {
            append((byte) data[i]);
        }
    }

    public void append(char c) {
        append((byte) c);
    }

    @SuppressWarnings("all")
    private void expand(int size) {
        if (size > buffer.length) {
            // Grows to ten percent beyond the requested size to cut down on repeated copying; a
            // request for 100 makes a 110-byte array. Only the valid bytes are copied across.
            int newSize = (int) (size * 1.1);
            byte[] newBuffer = new byte[newSize];
            System.arraycopy(buffer, 0, newBuffer, 0, bytes);
            buffer = newBuffer;
        }
    }

    public byte[] toByteArray() {
        byte[] out = new byte[bytes];
        System.arraycopy(buffer, 0, out, 0, bytes);
        return out;
    }

    @Override
    public String toString() {
        return new String(buffer, 0, bytes, Charset.defaultCharset());
    }

    public String toString(Charset charset) {
        return new String(buffer, 0, bytes, charset);
    }

    public int length() {
        return bytes;
    }

    public ByteBuffer getBuffer(int start,int end) {
        try {
            // Copies from start up to but not including end into a new buffer. Any failure, such
            // as a negative length or out-of-range index, is caught and returns an empty buffer of
            // default capacity instead.
            int length = end - start;
            byte[] buf = new byte[length];
            System.arraycopy(buffer, start, buf, 0, length);
            return new ByteBuffer(buf);
        } catch (Exception ignored) {
            return new ByteBuffer();
        }
    }

    public ByteBuffer getBuffer(int start) {
        return getBuffer(start, bytes);
    }

    public int indexOf(byte b, int start) {
        return indexOf(new byte[] {b}, start);
    }

    public int indexOf(byte b) {
        return indexOf(b, 0);
    }

    public synchronized int indexOf(byte[] _data, int From) {
        // Scans from From, counting how many leading bytes of _data match in a row. On a mismatch
        // the count resets and the current byte is tested again as a possible first byte. Returns
        // the start offset of the first full match, or -1. For _data {1,2} in {0,1,2} the count
        // reaches 2 at index 2, giving offset 1.
        int offset = -1;
        int j = 0;
        for (int i = From; i < bytes; i++) {
            if (_data[j] == buffer[i]) {
                j++;
            } else {
                j = 0;
                if (_data[j] == buffer[i])
                    j++;
            }
            if (j == _data.length) {
                offset = i - _data.length + 1;
                break;
            }
        }
        return offset;

    }

    public int indexOf(byte[] data) {

        return indexOf(data, 0);
    }

    public int indexOf(String str, Charset charset, int from) throws UnsupportedEncodingException {
        return indexOf(str.getBytes(charset), from);
    }

    /**
     * When multi is true the whole array must appear as a sequence; otherwise one byte of it
     * appearing anywhere is enough.
     */
    public boolean contains(byte b[], boolean multi) {
        if (multi) {
            return indexOf(b) != -1;
        }
        boolean res = false;
        for (int i = 0; i < b.length; i++) {
            if (indexOf(b[i]) != -1) {
                res = true;
                break;
            }
        }
        return res;
    }

    public boolean contains(byte[] b) {
        return contains(b, false);
    }

    public int indexOf(String str, Charset charset) throws UnsupportedEncodingException {
        return indexOf(str, charset,0);
    }

    public int indexOf(String str, String charsetName) throws UnsupportedEncodingException {
        return indexOf(str.getBytes(charsetName), 0);
    }

    public boolean startsWith(String str, String charsetName) throws UnsupportedEncodingException {
        // Decodes the whole content with the named charset before comparing, so each call costs a
        // full conversion of the buffer.
        return new String(buffer, 0, bytes, charsetName).startsWith(str);
    }

    public boolean startsWith(String str, Charset charset) throws UnsupportedEncodingException {
        return toString(charset).startsWith(str);
    }

    public boolean endsWith(String str, Charset charset) throws UnsupportedEncodingException {
        return toString(charset).endsWith(str);
    }

    public boolean equals(String str, Charset charset) throws UnsupportedEncodingException {
        return toString(charset).equals(str);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ByteBuffer buffer1 = (ByteBuffer) o;

        return bytes == buffer1.bytes && Arrays.equals(buffer, buffer1.buffer);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(buffer);
        result = 31 * result + (bytes);
        return result;
    }
}
