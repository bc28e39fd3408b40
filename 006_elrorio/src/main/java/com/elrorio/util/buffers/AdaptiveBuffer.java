/*
 * Buffer that starts in memory and moves to a file once total writes would pass a size limit.
 * Read, index and close calls go to the current delegate impl. Each write first calls
 * changeImplementation with its byte count, then writes to impl and adds the count to the running
 * total written. The switch copies stored bytes into a new FileBuffer, carries over the read
 * position, and happens at most once.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;

public class AdaptiveBuffer implements Buffer {

    private final int maxMemorySize;
    private Buffer impl;
    private boolean changed;
    private int written;
    private final static String maxSizeMessage = decodeString(toXorChars(""));



    /**
     * The Assert call requires maxMemorySize to be positive before any buffer is created.
     */
    public AdaptiveBuffer(int maxMemorySize) {
        Assert.greater(maxMemorySize, 0L, maxSizeMessage);

        this.maxMemorySize = maxMemorySize;
        this.impl = new MemoryBuffer();
    }

    public int read() throws IOException {
        return impl.read();
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return impl.read(b, off, len);
    }

    public long available() {
        return impl.available();
    }

    public long getReadIndex() {
        return impl.getReadIndex();
    }

    public void setReadIndex(long readIndex) {
        impl.setReadIndex(readIndex);
    }

    public void write(int b) throws IOException {
        changeImplementation(1);
        impl.write(b);
        written++;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        changeImplementation(len);
        impl.write(b, off, len);
        written += len;
    }

    public long getWriteIndex() {
        return impl.getWriteIndex();
    }

    public void resetWrite() {
        impl.resetWrite();
    }

    public void close() {
        impl.close();
    }

    // Moves the content to a file buffer once the memory limit would be exceeded
    private void changeImplementation(int toWrite) throws IOException {
        boolean flag = BufferOutputStream.flag;

        // Example: with a limit of 10 and 8 bytes written, a 3-byte write gives 11 > 10 and
        // triggers the move; changed then stops this block from running again, so later writes go
        // straight to the file.
        if (!changed && written + toWrite > maxMemorySize) {
            final Buffer fileBuffer = new FileBuffer();
            long readIndex = getReadIndex();

            // Reading restarts at index 0 so the copy begins at the first stored byte; the
            // caller's read position is restored on the file buffer afterwards.
            impl.setReadIndex(0L);
            int b;
            while ((b = impl.read()) != -1) {
                fileBuffer.write(b);
                if (flag)
                    break;
            }
            fileBuffer.setReadIndex(readIndex);
            impl = fileBuffer;
            changed = true;
        }

    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1)
            chars[0] ^= 'q';

        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 16; break;
                case 1: key = 122; break;
                case 2: key = 106; break;
                case 3: key = 93; break;
                default: key = 'q';
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
