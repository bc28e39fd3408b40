/*
 * Buffers data arriving on a channel as a queue of byte arrays for blocking readers. putData
 * appends arrays and wakes readers; both read methods wait in awaitData, then consume from the
 * head array at readOffset and drop it once used up. After close, new data is dropped, but queued
 * bytes can still be read before -1 is returned.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.util.ArgChecks;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ChannelInputStream extends InputStream
{
    private final List buffers = new LinkedList();
    private int readOffset;
    private boolean closed;



    public synchronized void putData(byte data[])
    {
        ArgChecks.checkNotNull(data);
        // Empty arrays are skipped, so the head array always has at least one unread byte; the
        // array is queued without copying.
        if(closed || data.length == 0)
        {
            return;
        } else
        {
            buffers.add(data);
            notifyAll();
            return;
        }
    }

    @Override
    public synchronized int available()
    {
        int result = 0;

        for(int index = 0; index < buffers.size(); index++)
        {
            byte buffer[] = (byte[])buffers.get(index);
            // Only the head array is partly read. Example: arrays of 5 and 3 bytes with readOffset
            // 2 give 6.
            result += index != 0 ? buffer.length : buffer.length - readOffset;
        }

        return result;
    }

    @Override
    public synchronized int read()
    {
        if(!awaitData())
        {
            return -1;
        } else
        {
            byte buffer[] = (byte[])buffers.get(0);
            int value = buffer[readOffset++] & 0xff;
            discardConsumedBuffer();
            return value;
        }
    }

    @Override
    public synchronized int read(byte target[], int offset, int length)
    {
        ArgChecks.checkBounds(target, offset, length);
        if(!awaitData())
        {
            return -1;
        } else
        {
            byte buffer[] = (byte[])buffers.get(0);
            int remaining = buffer.length - readOffset;
            // Reads from the head array only, so a call may return fewer bytes than asked even
            // when more are queued.
            int count = length <= remaining ? length : remaining;
            System.arraycopy(buffer, readOffset, target, offset, count);
            readOffset += count;
            discardConsumedBuffer();
            return count;
        }
    }

    @Override
    public synchronized void close()
    {
        closed = true;
        notifyAll();
    }

    private void discardConsumedBuffer()
    {
        byte buffer[] = (byte[])buffers.get(0);
        if(readOffset >= buffer.length)
        {
            buffers.remove(0);
            readOffset = 0;
        }
    }

    // Blocks until data is available or the stream is closed
    private boolean awaitData()
    {
        while(!closed && buffers.size() == 0)
        {
            try
            {
                wait();
            }
            catch(Exception e) { }
        }

        return buffers.size() > 0;
    }

}
