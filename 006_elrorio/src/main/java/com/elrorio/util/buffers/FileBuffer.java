/*
 * Buffer backed by a temporary file opened through RandomAccessFile. It keeps its own read and
 * write positions and seeks to the matching one before every access, so reads and writes can
 * interleave on the single file pointer. The temp file is marked for deletion on exit, and close
 * or finalization also closes and deletes it.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBuffer implements Buffer {
    
    private final File file;
    private final RandomAccessFile data;
    private long readIndex;
    private long writeIndex;
    /**
     * Built once at class load; entries 2 and 3 are the temp file arguments, entry 1 the
     * RandomAccessFile mode and entry 0 the range-check message.
     */
    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public FileBuffer() throws IOException {
        this.file = File.createTempFile(strings[2], strings[3]);
        this.file.deleteOnExit();
        this.data = new RandomAccessFile(file, strings[1]);
    }

    public int read() throws IOException {
        data.seek(readIndex);

        final int read = data.read();

        if (read != -1) {
            readIndex++;
        }

        return read;
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    /**
     * The seek is needed because writes move the shared file pointer; a -1 at end of file leaves
     * readIndex unchanged.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        data.seek(readIndex);

        final int read = data.read(b, off, len);

        if (read != -1) {
            readIndex += read;
        }

        return read;
    }

    public long available() {
        return writeIndex - readIndex;
    }

    public long getReadIndex() {
        return readIndex;
    }

    /**
     * Only positions of bytes already written are accepted, from 0 to writeIndex - 1, so with
     * nothing written no position passes.
     */
    public void setReadIndex(long readIndex) {
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1, strings[0]);
        this.readIndex = readIndex;
    }

    public void write(int b) throws IOException {
        data.seek(writeIndex);
        data.write(b);
        writeIndex += 1;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        data.seek(writeIndex);
        data.write(b, off, len);
        writeIndex += len;
    }

    public long getWriteIndex() {
        return writeIndex;
    }

    /**
     * Only the write position rewinds; the file keeps its length and later writes overwrite it
     * from offset 0.
     */
    public void resetWrite() {
        writeIndex = 0;
    }

    public void close() {
        IOTools.close(data);
        file.delete();
    }

    /**
     * A buffer collected without an explicit close still has its file handle released and its file
     * deleted here.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1)
            chars[0] ^= 19;

        return chars;
    }

    /**
     * Each char is XORed with a key picked by its position modulo 5, and the resulting string is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0: key = 23; break;
                case 1: key = 60; break;
                case 2: key = 108; break;
                case 3: key = 99; break;
                default: key = 19;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
