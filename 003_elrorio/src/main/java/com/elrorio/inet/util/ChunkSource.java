/*
 * Declares a byte source that can be flushed, asked how much is available, read into an array, or
 * read chunk by chunk.
 */
package com.elrorio.inet.util;

public interface ChunkSource
{
    public abstract void flush()
        throws Exception;

    public abstract int available();

    public abstract void readInto(byte buffer[], int offset, int length)
        throws Exception;

    public abstract byte[] readChunk()
        throws Exception;
}
