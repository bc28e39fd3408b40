/*
 * Decompresses on the way out: compressed bytes written here go to an Inflater, and the inflated
 * bytes go to the wrapped stream. write hands input over in slices of up to 512 bytes and drains
 * the inflater into a scratch buffer after each slice. flush pulls out whatever the inflater can
 * still produce and then flushes the target. close flushes, ends the inflater and closes the
 * target, and after that write and flush throw while close returns quietly.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflatingOutputStream
extends OutputStream {
    private static final int BUFFER_SIZE = 512;
    private static final int SINGLE_BYTE = 1;
    private final OutputStream out;
    /**
     * Owned by this stream: close calls end on it even when the caller supplied it, so it cannot
     * be reused after close.
     */
    private final Inflater inflater;
    /**
     * Scratch space for inflated output; its length caps what each inflate call can produce.
     */
    private final byte[] buffer;
    /**
     * Reused by write(int) so that single-byte writes need no allocation.
     */
    private final byte[] singleByte;
    /**
     * Set by close and checked by ensureOpen at the start of write and flush.
     */
    private boolean closed;
    private static final String[] messages;

    static {
        // decodes the message table
        String[] stringArray = new String[2];
        int n = 0;
        String string = "";
        int n2 = string.length();
        char c = '\u0018';
        int n3 = -1;
        do {
            char[] chars = string.substring(++n3, Math.min(n3 + c, string.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 13;
                        break;
                    case 3:
                        key = 39;
                        break;
                    case 4:
                        key = 64;
                        break;
                    case 5:
                        key = 75;
                        break;
                    default:
                        key = 88;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (90 ^ key));
            }
            stringArray[n++] = new String(chars).intern();
            if ((n3 += c) >= n2) break;
            c = string.charAt(n3);
        } while (true);
        messages = stringArray;
    }

    /**
     * n sets only the length of the output buffer; input slices stay at most 512 bytes.
     */
    public InflatingOutputStream(OutputStream outputStream, Inflater inflater, int n) {
        ArgChecks.notNull(outputStream);
        this.out = outputStream;
        ArgChecks.notNull(inflater);
        this.inflater = inflater;
        this.buffer = new byte[n];
        this.singleByte = new byte[1];
    }

    public InflatingOutputStream(OutputStream outputStream, Inflater inflater) {
        this(outputStream, inflater, 512);
    }

    public InflatingOutputStream(OutputStream outputStream) {
        // A default Inflater expects zlib-wrapped data, not raw deflate; close ends it.
        this(outputStream, new Inflater());
    }

    @Override
    public void close() throws IOException {
        // A repeated close returns here instead of failing in ensureOpen through flush.
        if (this.closed) {
            return;
        }
        try {
            this.flush();
            this.inflater.end();
        }
        finally {
            // Runs even if flush or end throws, so the target still gets closed and later calls
            // are rejected.
            IoUtils.closeQuietly(this.out);
            this.closed = true;
        }
    }

    @Override
    public void flush() throws IOException {
        this.ensureOpen();
        // Once the end of the compressed stream is reached there is nothing left to inflate, and
        // only the target is flushed.
        if (!this.inflater.finished()) {
            try {
                // drain whatever the inflater can still produce from the input it already holds
                while (!this.inflater.finished() && !this.inflater.needsInput()) {
                    int n = this.inflater.inflate(this.buffer, 0, this.buffer.length);
                    // A call that yields nothing while input is still held, for example when a
                    // dictionary is needed, ends the drain instead of spinning.
                    if (n < 1) break;
                    this.out.write(this.buffer, 0, n);
                }
            }
            catch (DataFormatException dataFormatException) {
                throw IoUtils.toIOException(dataFormatException);
            }
        }
        this.out.flush();
    }

    @Override
    public void write(int n) throws IOException {
        // Only the low 8 bits of n are kept, as OutputStream requires.
        this.singleByte[0] = (byte)n;
        this.write(this.singleByte, 0, 1);
    }

    @Override
    public void write(byte[] byArray, int n, int n2) throws IOException {
        this.ensureOpen();
        try {
            while (true) {
                // hand the next slice of input over once the inflater has consumed the previous one
                if (this.inflater.needsInput()) {
                    // Returns only when the inflater has used up all earlier input and nothing is
                    // left to feed it; an empty write that finds no held input returns here at
                    // once.
                    if (n2 < 1) {
                        return;
                    }
                    // Example: a 1300-byte write is fed as slices of 512, 512 and 276 bytes, each
                    // one inflated before the next is set.
                    int n3 = Math.min(n2, 512);
                    this.inflater.setInput(byArray, n, n3);
                    n += n3;
                    n2 -= n3;
                }
                int n4;
                // Keeps inflating until a call yields nothing, so output larger than the buffer is
                // written out piece by piece.
                do {
                    n4 = this.inflater.inflate(this.buffer, 0, this.buffer.length);
                    if (n4 > 0) {
                        this.out.write(this.buffer, 0, n4);
                    }
                } while (n4 > 0);
                // At the end of the compressed stream, any bytes of this write past it are dropped
                // without being inflated.
                if (this.inflater.finished()) {
                    return;
                }
                // Preset dictionaries are not supported, so data that asks for one fails here.
                if (this.inflater.needsDictionary()) {
                    throw new IOException(messages[0]);
                }
            }
        }
        catch (DataFormatException dataFormatException) {
            // Corrupt input reaches the caller as an IOException.
            throw IoUtils.toIOException(dataFormatException);
        }
    }

    private void ensureOpen() throws IOException {
        if (this.closed) {
            throw new IOException(messages[1]);
        }
    }
}
