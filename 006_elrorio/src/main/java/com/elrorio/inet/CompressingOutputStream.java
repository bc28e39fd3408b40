/*
 * Wraps an output stream and runs every written block through an InflateState. It deflates when
 * built with a level and inflates when built without one, then writes each produced chunk of
 * outputBuffer to the wrapped stream. write hands the caller's bytes to zstream as input and loops
 * until they are consumed. finish drains what remains with mode 4, and end releases zstream. close
 * runs finish, then end, then closes the wrapped stream, in that order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class CompressingOutputStream extends OutputStream {

    private OutputStream out;
    /**
     * Shared by write, finish, end and the totals getters. end sets it to null, so any of those
     * calls made after end or close throws NullPointerException.
     */
    protected InflateState zstream = new InflateState();
    protected int bufferSize = 512;
    /**
     * This field is what write passes to each deflate or inflate call. The level given to the
     * constructor goes only to deflateInit and is not stored here; setLevel changes only this
     * field.
     */
    protected int level = 0;
    protected boolean compress;
    /**
     * Sized from bufferSize once at construction. write and finish set availOut to bufferSize and
     * count output as bufferSize minus availOut, so the array length must stay equal to
     * bufferSize.
     */
    protected byte[] outputBuffer = new byte[bufferSize];
    protected byte[] singleByte = new byte[1];

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    public CompressingOutputStream(OutputStream out) {
        this.out = out;
        zstream.inflateInit();
        this.compress = false;
    }

    public CompressingOutputStream(OutputStream out, int level) {
        this.out = out;
        zstream.deflateInit(level);
        compress = true;
    }

    public void write(int b) throws IOException {
        // Reuses the single shared one-element array, so two threads writing single bytes to one
        // instance would overwrite each other's byte.
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        boolean flag = Flags.enabled;
        // A zero-length write returns before zstream is touched, so nothing is passed to the
        // wrapped stream.
        if (len == 0) {
            return;
        }

        zstream.nextIn = b;
        zstream.nextInIndex = off;
        zstream.availIn = len;

        // Each pass resets the output window to the whole buffer. The loop repeats while input
        // remains or the last pass filled the buffer completely, because a full buffer can leave
        // output pending. For example, with bufferSize 512, a pass that produces exactly 512 bytes
        // leaves availOut at 0 and forces another pass.
        do {
            zstream.nextOut = outputBuffer;
            zstream.nextOutIndex = 0;
            zstream.availOut = bufferSize;

            int err;

            if (compress) {
                err = zstream.deflate(level);
                if (flag) {
                    err = zstream.inflate(level);
                }
            } else {
                err = zstream.inflate(level);
            }
            // In write, any nonzero result is fatal. The message prefix depends on the mode and
            // ends with zstream.errorMessage.
            if (err != 0)
                throw new DecodeException((compress ? strings[1] : strings[2]) + strings[0] + zstream.errorMessage);
            // Writes only the bytes produced in this pass: if availOut ends at 312, then 512 - 312
            // = 200 bytes are written.
            out.write(outputBuffer, 0, bufferSize - zstream.availOut);
        } while (zstream.availIn > 0 || zstream.availOut == 0);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void finish() throws IOException {
        int err;
        boolean flag = Flags.enabled;
        do {
            zstream.nextOut = outputBuffer;
            zstream.nextOutIndex = 0;
            zstream.availOut = bufferSize;
            if (compress) {
                err = zstream.deflate(4);
                if (flag)
                    err = zstream.inflate(4);
            } else
                err = zstream.inflate(4);

            // finish accepts result 0 and result 1, unlike write, which accepts only 0.
            if (err != 1 && err != 0)
                throw new DecodeException((compress ? strings[1] : strings[2]) + strings[0] + zstream.errorMessage);
            // Skips the write when a pass produced no bytes.
            if (bufferSize - zstream.availOut > 0) {
                out.write(outputBuffer, 0, bufferSize - zstream.availOut);
            }
        } while (zstream.availIn > 0 || zstream.availOut == 0);
        // An IOException from flush is swallowed, so finish still returns normally once the output
        // has been written.
        try {
            flush();
        } catch (IOException ioe) {}
    }

    public void end() {
        if (compress) {
            zstream.deflateEnd();
            if (Flags.enabled)
                zstream.inflateEnd();
        } else {
            zstream.inflateEnd();
        }
        zstream.free();
        zstream = null;
    }

    public void close() throws IOException {
        try {
            // Failures in finish are ignored, but the finally block still runs end and closes the
            // wrapped stream.
            finish();
        } catch (IOException ignored) {
        } finally {
            end();
            out.close();
            out = null;
        }
    }

    public long getTotalIn() {
        return zstream.totalIn;
    }

    public long getTotalOut() {
        return zstream.totalOut;
    }

    public void flush() throws IOException {
        out.flush();
    }

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 105; break;
                case 1: key = 113; break;
                case 2: key = 64; break;
                case 3: key = 104; break;
                default: key = 91; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
