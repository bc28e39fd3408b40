/*
 * Keeps bytes in one array that is read at readPos and written at writePos. Unread data is the
 * span between the two, and free space is what follows writePos. A write that does not fit fails
 * with BufferException, or, with auto-grow on, calls grow, which also drops the already-read
 * prefix by moving unread bytes to the front of a new array. Reads fail with BufferException when
 * fewer bytes are unread than asked. Most public methods synchronize on the instance to keep the
 * positions and array consistent.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.util.Arrays;

public class ByteBuffer2
{
    public ByteBuffer2(int initialSize, boolean autoGrow)
    {
        // Passes initialSize to ArgChecks with a minimum of zero before allocating.
        ArgChecks.checkMinSize(initialSize, 0L, strings[6]);
        data = new byte[initialSize];
        readPos = 0;
        writePos = 0;
        this.autoGrow = autoGrow;
    }

    public ByteBuffer2(ByteBuffer2 toCopy) {
        ArgChecks.checkNotNull(toCopy, strings[9]); 
        // Clones the array so the copy and the original never share storage; positions and the
        // auto-grow flag carry over unchanged.
        data = (byte[])toCopy.data.clone();
        readPos = toCopy.readPos;
        writePos = toCopy.writePos;
        autoGrow = toCopy.autoGrow;
    }

    public synchronized int available()
    {
        return writePos - readPos;
    }

    public synchronized int freeSpace()
    {
        return data.length - writePos;
    }

    public synchronized boolean isAutoGrow()
    {
        return autoGrow;
    }

    public synchronized void setAutoGrow(boolean autoGrow)
    {
        this.autoGrow = autoGrow;
    }

    public synchronized byte readByte()
        throws BufferException
    {
        ensureReadable(1);
        return data[readPos++];
    }

    public synchronized void readBytes(byte into[], int offset, int length)
        throws BufferException
    {
        checkArgs(into, offset, length);
        ensureReadable(length);
        System.arraycopy(data, readPos, into, offset, length);
        readPos += length;
    }

    public synchronized void readBytes(byte into[])
        throws BufferException
    {
        readBytes(into, 0, into.length);
    }

    public synchronized void writeByte(byte b)
        throws BufferException
    {
        ensureWritable(1);
        data[writePos++] = b;
    }

    public synchronized void writeBytes(byte from[], int offset, int length)
        throws BufferException
    {
        checkArgs(from, offset, length);
        ensureWritable(length);
        System.arraycopy(from, offset, data, writePos, length);
        writePos += length;
    }

    public synchronized void writeBytes(byte from[])
        throws BufferException
    {
        writeBytes(from, 0, from.length);
    }

    // Compacts the unread bytes to the start of a new array with extra room.
    public synchronized void grow(int amount)
    {
        ArgChecks.checkMin(amount, 0L, strings[6]);
        // The new array holds only the unread bytes plus amount; length 10, readPos 4, writePos 10
        // and amount 3 give a length-9 array with readPos 0, writePos 6 and freeSpace 3.
        byte newBuf[] = new byte[(data.length - readPos) + amount];
        int available = available();
        System.arraycopy(data, readPos, newBuf, 0, available);
        data = newBuf;
        readPos = 0;
        writePos = available;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof ByteBuffer2))
            return false;
        ByteBuffer2 other = (ByteBuffer2)obj;
        if (autoGrow != other.autoGrow)
            return false;
        if (readPos != other.readPos)
            return false;
        if (writePos != other.writePos)
            return false;
        // Compares the whole array, read prefix and unused tail included, so buffers with the same
        // unread bytes but different capacity are not equal.
        if (!Arrays.equals(data, other.data))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes the same fields equals compares, using multiplier 29, so equal buffers hash
        // equally; every array byte enters the hash.
        int hash = 29 * (29 * readPos + writePos);
        hash += autoGrow ? 1 : 0;
        for (int i = 0; i < data.length; i++)
        {
            hash = 29 * hash + data[i];
        }
        return hash;
    }

    
    @Override
    public synchronized String toString()
    {
        // Builds the summary from constant text plus the unread count and the free space.
        StringBuffer buf = new StringBuffer();
        buf.append( strings[2] );
        buf.append( strings[5] );
        buf.append( available() );
        buf.append( strings[4] );
        buf.append( strings[3] );
        buf.append( freeSpace() );
        buf.append( strings[1] ); 
        return buf.toString();
    }

    private void ensureReadable(int needed)
        throws BufferException
    {
        int avail = available();
        checkAvailable(avail, needed, strings[0]);
    }

    // Without auto-grow a write must fit; with it the buffer grows as needed.
    private void ensureWritable(int needed)
        throws BufferException
    {
        if (!autoGrow)
        {
            checkAvailable(freeSpace(), needed, strings[11]);
            return;
        }
        // Grows by exactly the shortfall, leaving freeSpace equal to needed; with length 10,
        // readPos 8, writePos 8 and needed 5, grow(3) yields a length-5 array, so dropping the
        // read prefix can even shrink it.
        int required = needed - freeSpace();
        if (required > 0)
            grow(required);
    }

    private void checkAvailable(int avail, int needed, String errorMessage)
        throws BufferException
    {
        if (avail < needed)
            throw new BufferException(errorMessage);
        else
            return;
    }

    private void checkArgs(byte bytes[], int offset, int length)
    {
        ArgChecks.checkNotNull(bytes, strings[9]);
        // Offset must lie inside the array, length may run from zero to the whole array, and
        // together they must not pass its end.
        ArgChecks.checkRange(offset, 0L, bytes.length - 1, strings[8]);
        ArgChecks.checkRange(length, 0L, bytes.length, strings[7]);
        ArgChecks.checkMax(offset + length, bytes.length, strings[10]);
    }

    /**
     * Index of the next byte to read; reads are checked against available(), so it never passes
     * writePos.
     */
    private int readPos;
    /**
     * Index of the next free slot; bytes from readPos up to here are unread.
     */
    private int writePos;
    private byte data[];
    private boolean autoGrow;
    private static final String strings[] = {
        ("").intern(),
        ("").intern(),
        ("").intern(),   
        ("").intern(),
        ("").intern(),
        ("").intern(),
        ("").intern(),
        ("").intern(),
        ("").intern(),
        ("").intern(),
        ("").intern(),
        ("").intern()
    };

}
