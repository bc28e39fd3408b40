/*
 * Contract shared by the memory and file buffers: a byte store with separate read and write
 * positions, where reads return -1 at the end and available is the written but unread count.
 */
package com.elrorio.util.buffers;

import java.io.IOException;

public interface Buffer {

    public int read() throws IOException;

    public int read(byte[] b) throws IOException;

    public int read(byte[] b, int off, int len) throws IOException;

    public long available();

    public long getReadIndex();

    public void setReadIndex(long readIndex);

    public void write(int b) throws IOException;

    public void write(byte[] b) throws IOException;

    public void write(byte[] b, int off, int len) throws IOException;

    public long getWriteIndex();

    public void resetWrite();

    public void close();
}
