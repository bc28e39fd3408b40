/*
 * Serves bytes from a window of a caller-owned array, tracked by an offset and a remaining count.
 * reset can point the same instance at a new window, so the stream is reused instead of a new one
 * being allocated. Every read path ends in the three-argument read, which copies straight out of
 * data and advances the window. close does nothing, and mark is left unsupported.
 */
package com.elrorio.util.io;

import java.io.InputStream;

import static com.elrorio.util.ArgChecks.checkNotNull;

public class ArrayInputStream extends InputStream {

    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    /**
     * One-element scratch array, so the single-byte read can reuse the bulk copy path without
     * allocating on each call.
     */
    private final byte[] singleByte = new byte[1];

    private byte[] data;
    private int offset;
    private int remaining;

    /**
     * Offset and remaining are stored as given, with no range check against data.length.
     */
    public ArrayInputStream(byte[] data, int offset, int remaining) {
        reset(data, offset, remaining);
    }

    public ArrayInputStream(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Only data is null-checked here. A window outside the array fails later, in System.arraycopy.
     */
    public void reset(byte[] data, int offset, int remaining) {
        checkNotNull(data);

        this.data = data;
        this.offset = offset;
        this.remaining = remaining;
    }

    @Override
    public int read() {
        int read = read(singleByte);
        if (read == -1) {
            return -1;
        }
        // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and cannot be confused
        // with the -1 end marker.
        return singleByte[0] & 0xff;
    }

    @Override
    public int read(byte[] bytes) {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (remaining == 0) {
            return -1;
        }

        // Copies at most what is left. With remaining 3 and len 10, 3 bytes are copied and the
        // next call returns -1.
        int read = Math.min(len, remaining);
        System.arraycopy(data, offset, bytes, off, read);

        offset += read;
        remaining -= read;
        return read;
    }

    @Override
    public int available() {
        return remaining;
    }

    @Override
    public void close() {}

    @Override
    public String toString() {
        return STRINGS[2] + data.length + STRINGS[1] + offset + STRINGS[0] + remaining + '}';
    }

    // Restores an encoded string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The XOR key cycles through five values by character position.
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
