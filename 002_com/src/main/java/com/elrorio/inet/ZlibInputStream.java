/*
 * Input stream that inflates compressed data from a wrapped stream through a ZStream. Compressed
 * bytes are pulled into buf in chunks of up to bufsize. Each read points the ZStream's output at
 * the caller's array and loops until it produces at least one byte, the input ends, or inflation
 * returns something other than 0. The one-argument constructor uses inflate; the two-argument one
 * sets nowrap and uses inflateRaw, followed by inflate whose result is used when Flags.useRaw is
 * set. Flush mode and byte totals come from the ZStream.
 */
package com.elrorio.inet;

import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.zlib.ZStream;
import com.elrorio.util.Flags;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class ZlibInputStream extends FilterInputStream {
    protected ZStream z;

    /**
     * Chunk size for reads from the wrapped stream; both constructors set it to 512.
     */
    protected int bufsize;

    /**
     * Passed to every inflate and inflateRaw call.
     */
    protected int flush;

    /**
     * Holds compressed input; the ZStream reads it through nextIn from nextInIndex.
     */
    protected byte buf[];

    /**
     * One-byte target used by read().
     */
    protected byte buf1[];

    protected boolean nowrap;
    private InputStream in;
    /**
     * Set once the wrapped stream returns -1; after that no more reads from it are attempted.
     */
    private boolean closed;

     private static final String strings[] =
     {
     decode(toChars("")),
     decode(toChars("")),
     decode(toChars(""))
     };

    public ZlibInputStream(InputStream in) {
        super(in);
        z = new ZStream();
        bufsize = 512;
        flush = 0;
        buf = new byte[bufsize];
        buf1 = new byte[1];
        closed = false;
        this.in = null;
        this.in = in;
        z.init();
        nowrap = false;
        z.nextIn = buf;
        z.nextInIndex = 0;
        z.availIn = 0;
    }

    /**
     * The bufsize argument goes only to z.init, while the chunk size for input stays 512.
     */
    public ZlibInputStream(InputStream in, int bufsize) {
        super(in);
        z = new ZStream();
        this.bufsize = 512;
        flush = 0;
        buf = new byte[this.bufsize];
        buf1 = new byte[1];
        closed = false;
        this.in = null;
        this.in = in;
        z.init(bufsize);
        nowrap = true;
        z.nextIn = buf;
        z.nextInIndex = 0;
        z.availIn = 0;
    }

    public int read()
            throws IOException {
        // Masking with 0xff maps the signed byte to 0..255, so a byte of -1 comes back as 255 and
        // is not mistaken for end of stream.
        if (read(buf1, 0, 1) == -1)
            return -1;
        else
            return buf1[0] & 0xff;
    }

    public int read(byte b[], int off, int len)
      throws IOException
        {
            int err;
            // Read on every call, so a change to the flag affects the next read.
            boolean lFlag = com.elrorio.inet.Flags.useRaw;
            // A zero-length request returns 0 without touching the wrapped stream.
            if(len == 0)
                return 0;
            z.nextOut = b;
            z.nextOutIndex = off;
            z.availOut = len;
            do
            {

                // Refills only when the previous chunk is used up; the -1 returned at end of
                // stream is reset to 0 so the ZStream sees no input.
                if(z.availIn == 0 && !closed)
                {
                    z.nextInIndex = 0;
                    z.availIn = in.read(buf, 0, bufsize);
                    if(z.availIn == -1)
                    {
                        z.availIn = 0;
                        closed = true;
                    }
                }
                if(nowrap)
                {
                    err = z.inflateRaw(flush);
                    if(lFlag)
                        err = z.inflate(flush);
                } else
                {

                    err = z.inflate(flush);
                }
                // Once input has ended, a result of -5 is taken as end of stream rather than an
                // error.
                if(closed && err == -5)
                    return -1;
                // Results other than 0 and 1 raise ProtocolException2, with a message chosen by
                // nowrap and the ZStream's msg appended.
                if(err != 0 && err != 1)
                {
                    throw new ProtocolException2((nowrap ? strings[2] : strings[1]) + strings[0] + z.msg);
                }
                // Input has ended and no byte was produced on this call.
                if(closed && z.availOut == len)
                    return -1;
            } while(z.availOut == len && err == 0);
            // Bytes produced: for len 100 with 40 still available, this returns 60.
            return len - z.availOut;
        }


    /**
     * Skips at most 512 bytes per call by reading into a scratch array; for n = 1000 it reads up
     * to 512, and at end of stream the -1 from read is returned as is.
     */
    public long skip(long n)
            throws IOException {
        int len = 512;
        if (n < (long) len)
            len = (int) n;
        byte tmp[] = new byte[len];
        return read(tmp);
    }

    public int getFlushMode() {
        return flush;
    }

    public void setFlushMode(int flush) {
        this.flush = flush;
    }

    public long getTotalIn() {
        return z.totalIn;
    }

    public long getTotalOut() {
        return z.totalOut;
    }

    public void close()
            throws IOException {
        // Closes only the wrapped stream; the closed field is left unchanged.
        in.close();
    }





    /**
     * One-character inputs are XORed with 96 before decode.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 96;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 0 uses 88, and position 5 uses 88
        // again.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 88;
                    break;

                case 1: // '\001'
                    mask = 3;
                    break;

                case 2: // '\002'
                    mask = 45;
                    break;

                case 3: // '\003'
                    mask = 102;
                    break;

                default:
                    mask = 96;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }




}
