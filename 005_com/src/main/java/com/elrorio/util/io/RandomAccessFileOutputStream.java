/*
 * Writes bytes straight into a RandomAccessFile from a chosen offset, so a file can be appended to
 * or rewritten from a given position. The static open overloads turn a String or Path into a File,
 * open it, seek to the offset and may resize the file. They then hand ownership of the open file
 * to the new stream, which closes it on close.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ThrowableUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RandomAccessFileOutputStream extends OutputStream {

    /**
     * Exposed to subclasses, which can seek within or query the same open file.
     */
    protected final RandomAccessFile file;
    private final static String mode;

    // Decodes the obfuscated string constant.
    static {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 61;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 122;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (28 ^ mask));
        }
        mode = new String(chars).intern();
    }

    public static RandomAccessFileOutputStream open(File file, long length, boolean setSize) throws IOException {
	    // The file is opened before the try, so a failure to open propagates directly; later
	    // failures close it first.
	    RandomAccessFile raf = new RandomAccessFile(file, mode);
        try {
            // Writes start at this offset: with length 100 the first byte lands at offset 100.
            raf.seek(length);
            if (setSize) {
                // Truncates or extends the file to exactly length, so no earlier content remains
                // beyond the write position.
                raf.setLength(length);
            }
            return new RandomAccessFileOutputStream(raf);
        } catch (Exception e) {
            IoUtils.closeQuietly(raf);
            // Any failure, including unchecked ones from seek or setLength, reaches the caller as
            // an IOException after the file is closed.
            throw ThrowableUtils.toIOException(e);
        }
    }

    public static RandomAccessFileOutputStream open(Path filePath, long length, boolean setSize) throws IOException {
        return open(filePath.toFile(), length, setSize);
    }

    public static RandomAccessFileOutputStream open(String filePath, long length, boolean setSize) throws IOException {
        return open(Paths.get(filePath), length, setSize);
    }

    public RandomAccessFileOutputStream(RandomAccessFile file) {
        ArgChecks.checkNotNull(file);
        this.file = file;
    }

    @Override
    public void close() {
        // Errors on closing are suppressed, which is why this close declares no IOException.
        IoUtils.closeQuietly(file);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }
}
