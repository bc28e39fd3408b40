package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An <code>OutputStream</code> that chunks its internal buffer and writes its
 * content using a {@link com.elrorio.inet.PacketSink}. A chunk is never larger
 * than the chunk size given in the constructor, which is also the size of the
 * stream's internal buffer, nor than the count currently available on the
 * window counter.
 */
public class ChunkedOutputStream extends OutputStream {
    private final Long id;
    private final WindowCounter channel;
    private final int chunkSize;
    private final PacketSink sink;
    private final byte[] buffer;
    private int count;
    private boolean closed;
    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public ChunkedOutputStream(Long id, WindowCounter channel, long i, PacketSink sink) {
        this.id = id;
        Assert.notNull(channel);
        this.channel = channel;
        Assert.greater(i, 0L, strings[1]);
        chunkSize = (int) i;
        Assert.notNull(sink);
        this.sink = sink;
        buffer = new byte[chunkSize];
    }

    /**
     * Flush the internal buffer by writing its content in chunks.
     */
    public synchronized void flush() throws IOException {
        synchronized (channel) {
            int index = 0;
            while (index < count) {
                awaitWindow();
                byte bytes[] = new byte[clampLength(count - index)];
                System.arraycopy(buffer, index, bytes, 0, bytes.length);
                index += bytes.length;
                channel.release(bytes.length);
                sink.send(id, bytes);
            }
            count = 0;
        }
    }

    public synchronized void write(int i) throws IOException {
        buffer[count++] = (byte) i;
        flushIfFull();
    }

    public synchronized void write(byte abyte0[], int i, int j)
        throws IOException {
        Assert.isValidArray(abyte0, i, j);
        while (j > 0) {
            int k = buffer.length - count;
            int l = k <= j ? k : j;
            System.arraycopy(abyte0, i, buffer, count, l);
            i += l;
            j -= l;
            count += l;
            flushIfFull();
        }
    }

    /**
     * Indicates that no more writes will be accepted by this stream.
     */
    public synchronized void close() {
        closed = true;
        synchronized (channel) {
            channel.notifyAll();
        }
    }

    /**
     * Calls flush if the stream's internal buffer is full.
     */
    private void flushIfFull() throws IOException {
        if (count == buffer.length) {
            flush();
        }
    }

    // Waits until the window counter allows sending or the stream is closed.
    private void awaitWindow() throws IOException {
        while (!closed && channel.getCount() == 0)
            try {
                channel.wait();
            }
            catch (Exception _ex) {
            }
        if (closed) {
            throw new IOException(strings[0]);
        }
        else {
            return;
        }
    }

    private int clampLength(int i) {
        return Math.min(i, Math.min(channel.getCount(), chunkSize));
    }

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
