package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Random access output stream.  The file is truncated at the offset specified
 * and the stream writes from that offset.  Note, this class does not
 * perform any buffering and each call to <code>write(...)</code> will write
 * directly to the underlying file.
 *
 */
public class FileOutputStream extends OutputStream {

    protected final RandomAccessFile file;

    private static final String accessMode = decodeString("");

    /**
     * Constructor opens file at path, seeks to offset and truncates
     * the file to that length.
     *
     * @param path path to file.
     * @param offset offset in the file to start writing.
     * @throws IOException if there is a problem accessing file.
     */
    public FileOutputStream(final String path, final long offset) throws IOException {
        this(new File(path), offset);
    }

    /**
     * Constructor opens file, seeks to offset and truncates the file
     * to that length.
     *
     * @param file file to write to.
     * @param offset offset in the file to start writing.
     * @throws IOException if there is a problem accessing file.
     * @throws NullPointerException if file is <code>null</code>.
     */
    public FileOutputStream(final File file, final long offset) throws IOException {
        Assert.notNull(file);

        this.file = new RandomAccessFile(file, FileOutputStream.accessMode);
        try {
            this.file.seek(offset);
            this.file.setLength(offset);
        } catch (IOException x) {
            this.close();
            throw x;
        }
    }

    /**
     * Closes the output stream.
     */
    public void close() {
        IOTools.close(this.file);
    }

    /**
     * Writes a byte to the position of the file to which the file pointer is set.
     *
     * @param b byte to write.
     * @throws IOException if there is a problem writing the byte specified.
     * @see RandomAccessFile#write(int)
     */
    public void write(final int b) throws IOException {
        this.file.write(b);
    }

    /**
     * Writes bytes in array to file at the current file pointer.
     *
     * @param data data to write.
     * @param offset offset in array to write data from.
     * @param length number of bytes in array to write.
     * @throws IOException if there is a problem writing the bytes to disk.
     * @see RandomAccessFile#write(byte[], int, int)
     */
    public void write(final byte[] data, final int offset, final int length) throws IOException {
        this.file.write(data, offset, length);
    }

    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= '\u001a';
        }
        for (int i = 0, length = charArray.length; i < length; ++i) {
            final char c = charArray[i];
            char c2 = 'Z';
            switch (i % 5) {
                case 0: {
                    c2 = 'Z';
                    break;
                }
                case 1: {
                    c2 = 'q';
                    break;
                }
                case 2: {
                    c2 = '-';
                    break;
                }
                case 3: {
                    c2 = 'Y';
                    break;
                }
                default: {
                    c2 = '\u001a';
                    break;
                }
            }
            charArray[i] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
