package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.zlib;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib stream state for the SSH compression, on java.util.zip: the caller sets the input and
 * output windows, each call consumes the input and fills the output as far as it can.
 */
public class ZStream {

    public byte[] nextIn;
    public int nextInIndex;
    public int availIn;
    public byte[] nextOut;
    public int nextOutIndex;
    public int availOut;

    private Deflater deflater;
    private Inflater inflater;

    /**
     * Must be called before deflate, or deflate throws NullPointerException. Always returns 0.
     */
    public int deflateInit(int level) {
        deflater = new Deflater(level);
        return 0;
    }

    /**
     * Must be called before inflate, or inflate throws NullPointerException. Always returns 0.
     */
    public int inflateInit() {
        inflater = new Inflater();
        return 0;
    }

    /** Compresses with a sync flush (what SSH's partial flush needs); returns 0 on success. */
    public int deflate(int flush) {
        if (availIn > 0) {
            deflater.setInput(nextIn, nextInIndex, availIn);
            // The Deflater now holds the whole input, so all of it counts as consumed.
            nextInIndex += availIn;
            availIn = 0;
        }
        // If n equals availOut, the output window is full and more may be pending, so call again
        // with fresh space.
        int n = deflater.deflate(nextOut, nextOutIndex, availOut, Deflater.SYNC_FLUSH);
        nextOutIndex += n;
        availOut -= n;
        return 0;
    }

    /** Decompresses what it can; returns 0 on success, -3 on corrupt data. */
    public int inflate(int flush) {
        // The flush argument is not used. With no new input and nothing buffered, n is 0.
        try {
            if (availIn > 0) {
                inflater.setInput(nextIn, nextInIndex, availIn);
                nextInIndex += availIn;
                availIn = 0;
            }
            int n = inflater.inflate(nextOut, nextOutIndex, availOut);
            nextOutIndex += n;
            availOut -= n;
            return 0;
        } catch (DataFormatException e) {
            return -3;
        }
    }
}
