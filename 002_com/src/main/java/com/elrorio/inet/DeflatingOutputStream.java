/*
 * Pushes bytes written to it through a DecodeState codec into the wrapped stream, using a 512-byte
 * output buffer. The one-argument constructor sets the codec up with inflateInit and syncFlush
 * false. The constructor taking a level uses deflateInit(level) and syncFlush true. Callers write,
 * then call finish to drain any remaining output, then release or close. After release the codec
 * reference is null, so the stream must not be used again.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public class DeflatingOutputStream extends OutputStream {

    /**
     * Passed as the flush argument to every codec call made from write; it starts at 0.
     */
    protected int flushMode;
    protected DecodeState deflater;
    protected byte[] outputBuffer;
    protected int bufferSize;
    protected byte[] singleByte;
    /**
     * Chooses the codec path: true calls deflate (followed by inflate when DecodeState.useInflate
     * is set), and false calls inflate only.
     */
    protected boolean syncFlush;

    private OutputStream out;

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };


    public DeflatingOutputStream(OutputStream wrapped) {
        flushMode = 0;
        deflater = new DecodeState();
        // bufferSize is assigned at the same time as the buffer, so both always agree at 512.
        outputBuffer = new byte[bufferSize = 512];
        singleByte = new byte[1];

        out = wrapped;
        deflater.inflateInit();

        syncFlush = false;
    }

    public DeflatingOutputStream(OutputStream wrapped, int level) {
        flushMode = 0;
        deflater = new DecodeState();
        outputBuffer = new byte[bufferSize = 512];
        singleByte = new byte[1];

        out = wrapped;
        deflater.deflateInit(level);

        syncFlush = true;
    }


    /**
     * Reuses a shared one-byte array, so concurrent single-byte writes on one instance would
     * overwrite each other's byte.
     */
    public void write(int value) throws IOException {
        singleByte[0] = (byte)value;

        write(singleByte, 0, 1);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
        // A zero length returns before the codec's input fields are touched.
        if(len == 0)
            return;

        int result;

        deflater.nextIn = buf;
        deflater.nextInIndex = off;
        deflater.availIn = len;

        // Each pass resets the output window to the whole buffer and writes out what was produced,
        // which is bufferSize - availOut bytes. The loop repeats while input remains or the buffer
        // came back full. For example, 512 bytes produced leaves availOut at 0, which forces
        // another pass.
        do {
            deflater.nextOut = outputBuffer;
            deflater.nextOutIndex = 0;
            deflater.availOut = bufferSize;

            if(syncFlush) {
                result = deflater.deflate(flushMode);

                // When both calls run, only the inflate result is kept and checked.
                if(DecodeState.useInflate)
                    result = deflater.inflate(flushMode);
            }
            else
                result = deflater.inflate(flushMode);

            // In write, any nonzero result is an error. The message joins the mode label, a
            // separator and the codec's own message.
            if(result != 0)
                throw new DecodeException((syncFlush ? strings[1] : strings[2]) + strings[0] + deflater.message);

            out.write(outputBuffer, 0, bufferSize - deflater.availOut);
        }
        while(deflater.availIn > 0 || deflater.availOut == 0);
    }

    public int getFlushMode() {
        return flushMode;
    }

    public void setFlushMode(int flushMode) {
        this.flushMode = flushMode;
    }


    public void finish() throws IOException {
        int result;

        do {
            deflater.nextOut = outputBuffer;
            deflater.nextOutIndex = 0;
            deflater.availOut = bufferSize;

            if(syncFlush) {
                // finish passes flush code 4 and accepts results 0 and 1. Any other result raises
                // DecodeException.
                result = deflater.deflate(4);

                if(DecodeState.useInflate)
                    result = deflater.inflate(4);
            }
            else
                result = deflater.inflate(4);

            if(result != 1 && result != 0)
                throw new DecodeException((syncFlush ? strings[1] : strings[2]) + strings[0] + deflater.message);

            // Passes that produce nothing are skipped, so the wrapped stream gets no empty writes.
            if(bufferSize - deflater.availOut > 0)
                out.write(outputBuffer, 0, bufferSize - deflater.availOut);
        }
        while(deflater.availIn > 0 || deflater.availOut == 0);

        // A failure while flushing the wrapped stream is swallowed, so finish still succeeds.
        try {
            flush();
        }
        catch(IOException E) {
            // ignore it
        }
    }

    /**
     * Ends the codec for the mode chosen in the constructor, frees it, and then drops the
     * reference.
     */
    public void release() {
        if(syncFlush) {
            deflater.deflateEnd();

            if(DecodeState.useInflate)
                deflater.inflateEnd();
        }
        else
            deflater.inflateEnd();

        deflater.free();
        deflater = null;
    }


    /**
     * Errors from finish are ignored. The finally block always releases the codec and closes the
     * wrapped stream, even if finish failed.
     */
    public void close() throws IOException {
        try {
            finish();
        }
        catch(IOException E) {
            // ignore it
        }
        finally {
            release();
            out.close();
            out = null;
        }
    }

    public long getTotalIn() {
        return deflater.totalIn;
    }

    public long getTotalOut() {
        return deflater.totalOut;
    }

    public void flush() throws IOException {
        out.flush();
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        if(c.length == 1)
            c[0] = (char)(c[0] ^ 35);

        return c;
    }

    private static String xorDecode(char[] s) {
        char[] d = s;
        int len = s.length;

        // The key cycles 51, 32, 76, 40, 35 by i % 5.
        for(int i = 0; i < len; ++i)
            s[i] ^= (char)((i % 5) == 0 ? 51 : ((i % 5) == 1 ? 32 : ((i % 5) == 2 ? 76 : ((i % 5) == 3 ? 40 : 35))));

        return new String(d).intern();
    }
}
