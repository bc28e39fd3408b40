/*
 * OutputStream that gathers bytes into a buffer of chunkSize bytes and sends them through a
 * DataSender for one channel id, limited by the credit in a TransferWindow. The write methods fill
 * the buffer and call flush as soon as it is full. flush holds the stream lock and then the
 * window's monitor, and splits the buffered bytes into pieces no larger than the window's current
 * credit or chunkSize. It consumes that much credit before each send and waits on the window while
 * the credit is zero. close sets a flag that makes any later wait throw an IOException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class WindowedOutputStream2
    extends OutputStream
{

    public WindowedOutputStream2(Long long1, TransferWindow transferwindow, long l, DataSender datasender)
    {
        channelId = long1;
        Assert.notNull(transferwindow);
        window = transferwindow;
        // chunkSize must be positive, since a zero-length buffer would never fill and flush could
        // make no progress.
        Assert.greater(l, 0L, strings[0]);
        chunkSize = (int)l;
        Assert.notNull(datasender);
        sink = datasender;
        // The buffer holds exactly one chunk, so a full buffer never needs more than one send when
        // the window allows it.
        buffer = new byte[chunkSize];
    }

    public synchronized void flush()
        throws IOException
    {
        synchronized(window)
        {
            int i = 0;
            // Example with chunkSize 8, count 8 and 3 bytes of credit: a first piece of 3 bytes is
            // sent and the credit drops to 0, then the loop waits before sending the remaining 5.
            while(i < count)
            {
                waitForWindow();
                byte abyte0[] = new byte[computeChunkSize(count - i)];
                System.arraycopy(buffer, i, abyte0, 0, abyte0.length);
                i += abyte0.length;
                // Credit is consumed before the send, while the window monitor is still held.
                window.consume(abyte0.length);
                sink.send(channelId, abyte0);
            }
            // count is reset only after every buffered byte has been handed to the sink.
            count = 0;
        }
    }

    public synchronized void write(int i)
        throws IOException
    {
        // Room for this byte always exists, because every write ends by flushing a full buffer,
        // which sets count back to 0.
        buffer[count++] = (byte)i;
        flushIfFull();
    }

    public synchronized void write(byte abyte0[], int i, int j)
        throws IOException
    {
        Assert.isValidArray(abyte0, i, j);
        while(j > 0)
        {
            // Copies the smaller of the free space and the bytes left; for example, 5 free with 12
            // left copies 5, flushes, then carries on with 7.
            int k = buffer.length - count;
            k = k <= j ? k : j;
            System.arraycopy(abyte0, i, buffer, count, k);
            i += k;
            j -= k;
            count += k;
            flushIfFull();
        }

    }

    public synchronized void close()
    {
        // close sends nothing that is still buffered; it only sets the flag and notifies threads
        // waiting on the window.
        closed = true;
        synchronized(window)
        {
            window.notifyAll();
        }
    }

    private void flushIfFull()
        throws IOException
    {
        if(count == buffer.length)
            flush();
    }

    // Blocks until the window has room or the stream is closed.
    private void waitForWindow()
        throws IOException
    {
        // wait needs the window monitor, which flush holds when it calls this method; the loop
        // checks again after every wakeup.
        while(!closed && window.available() == 0)
        {
            try
            {
                window.wait();
            }
            catch(Exception exception) { }
        }
        // Once the stream is closed, this throws whether or not the window has credit.
        if(closed)
            throw new IOException(strings[1]);
    }

    private int computeChunkSize(int i)
    {
        // The smallest of the bytes left, the window credit and chunkSize; for example, 20 left, 6
        // of credit and 8 per chunk gives 6.
        return Math.min(i, Math.min(window.available(), chunkSize));
    }

    private final Long channelId;
    private final TransferWindow window;
    private final DataSender sink;
    private final byte buffer[];
    private final int chunkSize;
    private int count;
    private boolean closed;
    private static final String strings[] = {
        decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    private static char[] decryptChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
        	ac[0] = (char)(ac[0] ^ 0x50);
        }
        return ac;
    }

    /**
     * Each char is XORed with one of five fixed values picked by index mod 5, and the result is
     * interned.
     */
    private static String decryptString(char ac[])
    {
        int j = ac.length;
        for(int k = 0; k < j; k++)
        {
        	int i = k % 5;
        	int i1 = i == 0 ? 12 : i == 1 ? 44 : i == 2 ? 123 : i == 3 ? 75 : 80;
        	ac[k] = (char)(ac[k] ^ i1);
        }
        return (new String(ac)).intern();
    }
}
