/*
 * Provides positioned byte reading and writing for a JFile by opening a java.io.RandomAccessFile
 * on its path. Every read, write, seek and close is forwarded unchanged, and the JFile given to
 * the constructor is returned by getFile.
 */
package com.elrorio.inet.file;

import com.elrorio.util.ArgChecks;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class JavaRandomAccessFile implements JRandomAccessFile {
    private RandomAccessFile randomAccessFile;
    private JFile file;

    public JavaRandomAccessFile(JFile file, JFileOpenFlags flags, JAcl.Mask mask) throws FileNotFoundException {
        ArgChecks.checkNotNull(file);
        ArgChecks.checkNotNull(flags);

        // The open mode depends only on whether the access mask grants writeData.
        String mode = "";

        if (mask.writeData()) {
            mode += "";
        }

        // Throws FileNotFoundException when the path cannot be opened in the chosen mode, and in
        // that case file is never assigned.
        randomAccessFile = new RandomAccessFile(file.getPath(), mode);
        this.file = file;
    }

    public void close() throws IOException {
        randomAccessFile.close();
    }

    public long getFilePointer() throws IOException {
        return randomAccessFile.getFilePointer();
    }

    public void setFilePointer(long offset) throws IOException {
        // Seeking past the end is allowed, and the length changes only if a write follows.
        randomAccessFile.seek(offset);
    }

    /**
     * Returns the next byte as 0 to 255, or -1 at end of file.
     */
    public int read() throws IOException {
        return randomAccessFile.read();
    }

    public int read(byte[] b) throws IOException {
        return randomAccessFile.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return randomAccessFile.read(b, off, len);
    }

    public void write(int b) throws IOException {
        randomAccessFile.write(b);
    }

    public void write(byte[] b) throws IOException {
        randomAccessFile.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        randomAccessFile.write(b, off, len);
    }

    public JFile getFile() {
        return file;
    }

}
