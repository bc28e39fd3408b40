/*
 * Output stream that sends bytes to a connection as channel data messages while keeping to a
 * flow-control window. write splits data into chunks no larger than the remaining window or the
 * maximum chunk size, and subtracts each chunk from the window. When the window reaches zero,
 * write blocks until addWindow grants more or close ends the stream. The public methods
 * synchronize on the stream, and wait releases that lock so addWindow and close can run.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public final class WindowedOutputStream extends OutputStream {

    public WindowedOutputStream(AbstractConnection sink2, long initialWindow, long chunk) {
        sink = sink2;
        // Both longs are narrowed to int, so they must fit in an int range.
        window = (int)initialWindow;
        maxChunk = (int)chunk;
    }

    public synchronized void close() {
        // A repeated close returns at once, so only one close message is sent.
        if(closed) {
            return;
        } else {
            closed = true;
            try {
                // A failure to send the close message is ignored, and the stream still counts as
                // closed.
                sink.transmit(new ChannelCloseMessage(sink.getDelay()));
            }
            catch(Exception exception) { }
            // Wakes writers blocked in awaitWindow so they see closed and throw.
            notifyAll();
            return;
        }
    }

    public synchronized void write(int value)
        throws IOException {
        byte data[] = new byte[1];
        data[0] = (byte)value;
        // The inherited write(byte[]) forwards to the three-argument write, so a single byte goes
        // through the same window check.
        write(data);
    }

    public synchronized void write(byte data[], int offset, int length)
        throws IOException {
        // Example: with window 100, maxChunk 32 and length 70, this sends 32, 32 and 6 bytes and
        // leaves window at 30. With window 10, it sends 10 bytes and then waits for more window.
        while(length > 0) {
            // Only a window of exactly zero makes the writer wait; chunkSize caps each chunk by
            // the current window.
            if(window == 0)
                awaitWindow();
            int nextChunk = chunkSize(length);
            byte send[] = copyChunk(data, offset, length, nextChunk);
            ChannelDataMessage message = new ChannelDataMessage(sink.getDelay(), send);
            sink.transmit(message);
            offset += nextChunk;
            length -= nextChunk;
            window -= nextChunk;
        }
    }

    private byte[] copyChunk(byte data[], int offset, int unsent, int chunk) {
        // When one chunk covers the whole array, the caller's array is sent without copying.
        if(offset == 0 && unsent == data.length && unsent == chunk)
            return data;
        byte send[] = new byte[chunk];
        System.arraycopy(data, offset, send, 0, send.length);
        return send;
    }

    private int chunkSize(int toSend) {
        return Math.min(Math.min(toSend, window), maxChunk);
    }

    public synchronized void addWindow(long add) {
        // Narrows add to int before adding it, then wakes any writer waiting in awaitWindow.
        window += (int)add;
        notifyAll();
    }


    // Blocks until more window space is granted or the stream is closed
    private synchronized void awaitWindow()
        throws IOException {
        // Interrupts are swallowed and waiting resumes, so only a window grant or close ends the
        // loop.
        while(window == 0 && !closed) 
            try {
                wait();
            }
            catch(InterruptedException interruptedexception) { }
        // Close takes precedence: a woken writer throws once the stream is closed, even if window
        // was also added.
        if(closed)
            throw new IOException(CLOSED_MESSAGE);
        else
            return;
    }

    private final AbstractConnection sink;
    private int window;
    private final int maxChunk;
    private boolean closed;
    private static final String CLOSED_MESSAGE = decryptString(toCharArrayXor(""));

    
    /**
     * A one-character input gets an extra XOR with the default-case key before decoding.
     */
    private static char[] toCharArrayXor(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) ac[0] = (char)(ac[0] ^ ')');
            return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
            // Keys rotate with the index modulo 5, and the decoded text is interned.
            int i = 0;
            for(int j = ac.length; j > i; i++) {
                    char c = ac[i];
                    byte byte0;
                    switch(i % 5) {
                    case 0:
                            byte0 = 'R';
                            break;

                    case 1:
                            byte0 = 'd';
                            break;

                    case 2:
                            byte0 = 'O';
                            break;

                    case 3:
                            byte0 = ']';
                            break;

                    default:
                            byte0 = ')';
                            break;
                    }
                    ac[i] = (char)(c ^ byte0);
            }

            return (new String(ac)).intern();
    }

}
