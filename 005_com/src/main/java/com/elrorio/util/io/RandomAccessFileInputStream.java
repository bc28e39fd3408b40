/*
 * Reads a RandomAccessFile through the InputStream interface, from its current file pointer
 * onward. The static factories open a file, seek to the given offset and wrap the result. openPath
 * and openFileName only convert their argument and delegate to openFile.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ThrowableUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RandomAccessFileInputStream extends InputStream {

    private final RandomAccessFile file;

    // construction
    public static RandomAccessFileInputStream openFile(File name, long offset) throws IOException {
        RandomAccessFile file = new RandomAccessFile(name, "");
        try {
            file.seek(offset);
            return new RandomAccessFileInputStream(file);
        } catch (Exception e) {
            IoUtils.closeQuietly(file);
            throw ThrowableUtils.toIOException(e);
        }
    }
    public static RandomAccessFileInputStream openPath(Path name, long offset) throws IOException {
        return openFile(name.toFile(), offset);
    }
    public static RandomAccessFileInputStream openFileName(String name, long offset) throws IOException {
        return openPath(Paths.get(name), offset);
    }
    public RandomAccessFileInputStream(RandomAccessFile file) {
        ArgChecks.checkNotNull(file);
        this.file = file;
    }

    @Override
    public int available() throws IOException {
        return (int) (file.length() - file.getFilePointer());
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] buf, int pos, int count) throws IOException {
        return file.read(buf, pos, count);
    }

    @Override
    public long skip(long requested) throws IOException {
        // Clamped to the range from 0 to the bytes left: with length 100 and pointer 90, skip(50)
        // moves the pointer to 100 and returns 10, and a negative request returns 0.
        long skipCount = Math.min(Math.max(0L, requested), file.length() - file.getFilePointer());
        file.seek(file.getFilePointer() + skipCount);
        return skipCount;
    }

    @Override
    public void close() {
        // Unlike the other methods, close declares no IOException and hands the file to
        // IoUtils.closeQuietly.
        IoUtils.closeQuietly(file);
    }
}
