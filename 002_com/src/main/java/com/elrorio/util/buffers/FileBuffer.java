/*
 * Keeps buffered bytes in a temporary file opened as a RandomAccessFile, with separate read and
 * write positions that move independently. Each read and write seeks to its own index before
 * touching the file, so interleaved reads and writes don't disturb each other, and available() is
 * the gap between the two indices. The file is marked for deletion on JVM exit, and close() or
 * finalization closes the handle and deletes it.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This buffer is used to store data in uniquely named temporary <code>File</code>.
 * The file is deleted upon <code>close</code> being called
 * or when this buffer is garbage collected.
 */
public class FileBuffer implements Buffer {
    private final File file;
    private final RandomAccessFile data;
    /**
     * Next position to read, advanced only by the number of bytes actually returned.
     */
    private long readIndex;
    private long writeIndex;

    /**
     * Creates a new <code>FileBuffer</code>
     * @throws IOException if the temporary file cannot be created or opened
     */
    public FileBuffer() throws IOException {
        // strings[1] and strings[2] serve as the prefix and suffix for createTempFile, which picks
        // a unique name and throws IOException if the file cannot be made.
        file = File.createTempFile(strings[1], strings[2]);
        file.deleteOnExit();
        // strings[0] is the access mode passed to RandomAccessFile.
        data = new RandomAccessFile(file, strings[0]);
    }

    public int read() throws IOException {
        data.seek(readIndex);
        int response = data.read();
        // At end of file read returns -1 and the read index stays where it was.
        if (response != -1) {
            readIndex++;
        }
        return response;
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int offset, int length) throws IOException {
        data.seek(readIndex);
        int response = data.read(bytes, offset, length);
        if (response != -1) {
            readIndex += response;
        }
        return response;
    }

    public long available() {
        return writeIndex - readIndex;
    }

    public long getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(long readIndex) {
        // The new index is checked against the span 0 to writeIndex - 1 before it is stored.
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1L, strings[3]);
        this.readIndex = readIndex;
    }

    public void write(int b) throws IOException {
        // Writes always land at writeIndex rather than at the file's current pointer, which a
        // preceding read may have moved.
        data.seek(writeIndex);
        data.write(b);
        writeIndex++;
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        data.seek(writeIndex);
        data.write(bytes, offset, length);
        writeIndex += length;
    }

    public long getWriteIndex() {
        return writeIndex;
    }

    /**
     * Only the write position rewinds; the file keeps its length and readIndex is unchanged, so
     * later writes overwrite earlier bytes in place.
     */
    public void resetWrite() {
        writeIndex = 0;
    }

    public void close() {
        IOTools.close(data);
        file.delete();
    }

    /**
     * Deletes the file if the buffer is collected without close() having been called.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
