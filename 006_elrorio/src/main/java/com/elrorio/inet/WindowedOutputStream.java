/*
 * Output stream that cuts writes into ChannelDataMessage packets on a channel, limited by a send
 * window in bytes and a maximum chunk size. Each packet shrinks the window; at zero, write blocks
 * until addWindow grows it or close is called, and after close the wait ends with an IOException.
 * close sends one RecipientChannelMessage and wakes any waiting writers. All public methods lock
 * the stream, and wait() releases that lock so addWindow and close can run while a writer waits.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public final class WindowedOutputStream extends OutputStream {
    public WindowedOutputStream(AbstractSession2 channel, long window, long chunkSize) {
        super();
        this.channel = channel;
        this.window = (int)window;
        this.chunkSize = (int)chunkSize;
    }

    public synchronized void close() {
        // A second close returns at once, so the closing message is sent only once.
        if (closed) {
            return;
        }
        closed = true;
        // Failures while sending the closing message are swallowed, so close never throws; closed
        // is already true either way.
        try {
            channel.write(new RecipientChannelMessage(channel.getLocalWindow()));
        } catch (Exception ignored) {
        }
        notifyAll();
    }

    public synchronized void write(int b) throws IOException {
        // A one-byte array goes through write(byte[]), which OutputStream routes to write(bytes,
        // 0, 1) here.
        byte[] bytes = new byte[1];
        bytes[0] = (byte)b;
        write(bytes);
    }

    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        // Example: window 100, chunkSize 40, length 130 sends chunks of 40, 40 and 20, reaching
        // window 0, then blocks; after addWindow(50) it sends the last 30, leaving window 20.
        int sent = 0;
        while (sent < length) {
            if (window == 0) {
                waitForWindow();
            }

            int nextChunkLength = nextChunkLength(length - sent);
            // The remaining length is passed so slice can tell when the whole array fits in one
            // chunk.
            byte[] chunk = slice(bytes, offset + sent, length - sent, nextChunkLength);
            channel.write(new ChannelDataMessage(channel.getLocalWindow(), chunk));

            sent += nextChunkLength;
            window -= nextChunkLength;
        }
    }

    private byte[] slice(byte[] source, int offset, int length, int nextChunkLength) {
        // The caller's array is passed on uncopied only when one chunk covers it entirely from
        // index 0; otherwise the chunk's bytes are copied.
        if (offset == 0 && length == source.length && length == nextChunkLength) {
            return source;
        } else {
            byte[] dest = new byte[nextChunkLength];
            System.arraycopy(source, offset, dest, 0, dest.length);
            return dest;
        }
    }

    private int nextChunkLength(int length) {
        // The smallest of the remaining bytes, the window and the chunk size, so a chunk never
        // goes past the data or the window.
        return Math.min(Math.min(length, window), chunkSize);
    }

    public synchronized void addWindow(long value) {
        // notifyAll wakes writers blocked in waitForWindow so they check the window again.
        window += (int)value;
        notifyAll();
    }

    private synchronized void waitForWindow() throws IOException {
        // The condition is checked again after every wakeup, so spurious wakeups and interrupts
        // only lead to another wait and do not end it.
        while (window == 0 && !(closed)) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
        // closed wins over any window added meanwhile: once the stream is closed, the waiting
        // writer gets an IOException.
        if (closed) {
            throw new IOException(strings);
        }
    }

    private static char[] maskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final AbstractSession2 channel;

    private int window;
    private final int chunkSize;
    private boolean closed;

    private final static String strings = unmask(maskedChars(""));
}
