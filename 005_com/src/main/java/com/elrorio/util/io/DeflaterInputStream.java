/*
 * Compresses a byte stream on the fly, so reading this stream yields deflate-compressed bytes. The
 * bulk read drives all reads: on each pass, fillInput gives the Deflater another buffer of source
 * bytes once it has used up the last one, or calls finish when the source ends, and then deflate
 * writes into the caller's array. The single-byte read and skip both go through that bulk read,
 * and close ends the Deflater before closing the source.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

public class DeflaterInputStream extends InputStream {

    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final int ONE = 1;
    private static final int EOF = -1;

    private final InputStream apple;
    private final Deflater deflater;
    private final byte[] inputBuffer;
    /**
     * Scratch array for read() and skip; skip replaces it once with a DEFAULT_BUFFER_SIZE array so
     * later skips move more bytes per call.
     */
    private byte[] singleByte;
    private boolean streamEnded;

    public DeflaterInputStream(InputStream in, Deflater deflater, int sizeBytes) {

        // check params
        ArgChecks.checkNotNull(in);
        apple = in;
        ArgChecks.checkNotNull(deflater);
        this.deflater = deflater;

        // init buffers
        inputBuffer = new byte[sizeBytes];
        singleByte = new byte[1];
    }

    public DeflaterInputStream(InputStream in, Deflater deflater) {
        this(in, deflater, DEFAULT_BUFFER_SIZE);
    }

    public DeflaterInputStream(InputStream in) {
        this(in, new Deflater());
    }

    @Override
    public void close() throws IOException {
        try {
            deflater.end();
        } finally {
            IoUtils.closeQuietly(apple);
        }
    }

    @Override
    public int read() throws IOException {
        int readCount = read(singleByte, 0, ONE);
        // Masking with 0xFF maps a byte such as -1 to 255, so data is never confused with EOF.
        return (readCount == EOF ? EOF : singleByte[0] & 0xFF);
    }

    @Override
    public int read(byte[] buf, int pos, int size) throws IOException {

        int totalCount = 0;
        // A pass where deflate returns zero is not an exit; it means more input is needed, which
        // the next fillInput supplies.
        while (size > 0 && !deflater.finished()) {
            fillInput();

            // deflate bytes
            int count = deflater.deflate(buf, pos, size);
            totalCount += count;
            pos += count;
            size -= count;
        }

        // nothing produced and the deflater is done: end of stream
        if (totalCount == 0 && deflater.finished()) {
            streamEnded = true;
            totalCount = EOF;
        }
        return totalCount;
    }

    @Override
    public long skip(long next) throws IOException {

        // check for single byte buffer
        if (singleByte.length < DEFAULT_BUFFER_SIZE) {
            singleByte = new byte[DEFAULT_BUFFER_SIZE];
        }

        // calc number of bytes to skip
        long skipped = 0L;
        // Clamps the request to the int range; a negative request leaves remain at or below zero,
        // so nothing is skipped.
        int remain = (int) Math.min(next, Integer.MAX_VALUE);
        while (remain > 0) {

            int count = read(singleByte, 0, Math.min(remain, singleByte.length));
            if (count < 0) {
                break;
            } else {
                skipped += count;
                remain -= count;
            }
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return streamEnded ? 0 : ONE;
    }

    private void fillInput() throws IOException {

        // if the deflator needs input
        if (deflater.needsInput()) {

            // read bytes into buffer.
            int count = apple.read(inputBuffer, 0, inputBuffer.length);

            // set deflater input
            if (count > 0) {
                deflater.setInput(inputBuffer, 0, count);
            } else if (count < 0) {
                deflater.finish();
            }
        }
    }
}
