/*
 * Inflates compressed payloads into an output stream with one ZStream whose inflater keeps its
 * state across calls, so payloads must be passed in stream order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.zlib.ZStream;

import java.io.OutputStream;

public class ZlibDecompressor implements Compression {

    /**
     * 36 * 1024 = 36864 bytes of output per inflate round.
     */
    private static final int bufferSize = 36 * 1024;

    private final ZStream zStream = new ZStream();
    private final byte[] outBuffer;

    public ZlibDecompressor() {
        zStream.inflateInit();
        this.outBuffer = new byte[bufferSize];
    }

    @Override
    public int apply(byte[] buf, int start, int length, OutputStream out) throws Compression.OperationException {
        try {
            // The output stream may share the input array, so the input is copied first.
            byte[] input = new byte[length];
            System.arraycopy(buf, start, input, 0, length);
            zStream.nextIn = input;
            zStream.nextInIndex = 0;
            zStream.availIn = length;
            int total = 0;
            do {
                zStream.nextOut = outBuffer;
                zStream.nextOutIndex = 0;
                zStream.availOut = outBuffer.length;
                // The shown ZStream ignores the flush argument and returns -3 on corrupt data;
                // that code becomes the exception message.
                int err = zStream.inflate(1);
                if (err != 0) {
                    throw new Compression.OperationException(String.valueOf(err));
                }
                int n = outBuffer.length - zStream.availOut;
                out.write(outBuffer, 0, n);
                total += n;
            } while (zStream.availOut == 0);
            return total;
        } catch (Compression.OperationException e) {
            throw e;
        } catch (Exception e) {
            throw new Compression.OperationException(e);
        }
    }
}
