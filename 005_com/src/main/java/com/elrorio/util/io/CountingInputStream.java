/*
 * Passes every call through to a wrapped stream while keeping a running total of the bytes
 * consumed by reads and skips. The total only grows. mark and reset are forwarded, but reset does
 * not roll the count back, so bytes re-read after a reset are counted again. getCount reports the
 * total so far.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

import static com.elrorio.util.ArgChecks.checkNotNull;

public class CountingInputStream extends InputStream {

    private static final String[] STRINGS = {decode(""), decode("")};

    private final InputStream source;
    /**
     * Held as a long, so totals beyond the int range keep counting.
     */
    private long count;

    public CountingInputStream(InputStream source) {
        checkNotNull(source);
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        int read = source.read();
        // End of stream (-1) is not a byte and is not counted.
        if (read != -1) {
            count++;
        }
        return read;
    }

    /**
     * The inherited single-array read calls this method, so those reads are counted here too.
     */
    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        int read = source.read(bytes, off, len);
        if (read != -1) {
            // A zero return, for example when len is 0, adds nothing.
            count += read;
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        long skip = source.skip(n);
        // Adds the amount the source reports as actually skipped, which may be less than n.
        count += skip;
        return skip;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public void mark(int readLimit) {
        source.mark(readLimit);
    }

    @Override
    public void reset() throws IOException {
        source.reset();
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return STRINGS[0] + source + STRINGS[1] + count + '}';
    }

    // Restores an encoded string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
