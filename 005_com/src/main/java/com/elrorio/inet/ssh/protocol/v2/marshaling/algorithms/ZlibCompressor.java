/*
 * Compresses byte ranges through one zlib deflate stream kept across calls, writing the output to
 * a caller's stream. apply hands the input to the shared ZStream, then calls deflateBlock until a
 * pass leaves buffer space unused, writing each filled buffer before the next pass overwrites it.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.zlib.ZStream;

import java.io.OutputStream;

public class ZlibCompressor implements Compression {

    private static final int compressionLevel = 6;

    /**
     * 36 * 1024 = 36864 bytes; output larger than this for one input is drained over several loop
     * passes.
     */
    private static final int bufferSize = 36 * 1024;

    /**
     * Created once per compressor, so deflate history carries over from one apply call to the
     * next.
     */
    private final ZStream zStream = new ZStream();

    private final byte[] outBuffer;

    private int outputLength;

    private boolean finished;

    public ZlibCompressor() {
        zStream.deflateInit(compressionLevel);
        this.outBuffer = new byte[bufferSize];
    }

    @Override
    public int apply(byte[] buf, int start, int end, OutputStream out) throws Compression.OperationException {
        try {
            int n;
            int outOffset = 0;
            setInput(buf, start, end);
            do {
                deflateBlock();
                out.write(outBuffer, 0, outputLength);
                n = outputLength;
                outOffset += n;
            } while (!finished);//deflateLoop
            // Total compressed bytes written to out over all passes.
            return outOffset;
        } catch (Exception e) {
            throw new Compression.OperationException(e);
        }
    }

    private void setInput(byte[] buf, int start, int end) {
        zStream.nextIn = buf;
        zStream.nextInIndex = start;
        zStream.availIn = end;
        finished = false;
    }

    private void deflateBlock() throws Exception {
        zStream.nextOut = outBuffer;
        zStream.nextOutIndex = 0;
        zStream.availOut = outBuffer.length;
        // 1 requests a partial flush; 0 means success
        int err = zStream.deflate(1);
        if (err != 0) throw new Exception(_str + err);
        outputLength = outBuffer.length - zStream.availOut;
        // A buffer filled to the last byte may leave output pending, so only a partly filled
        // buffer ends the loop.
        finished = (zStream.availOut != 0);
    }

	/**
	 * Prefix of the message thrown when deflate returns a nonzero code.
	 */
	private static final String _str;
    static {
        String str = "";
        char[] _arrCh = str.toCharArray();
        int _chIdx = _arrCh.length;
        for (int i=0; i<_chIdx; i++) {
        	int index = i%5;
        	char StringParam = _arrCh[i];
        	switch (index) {
        		case 0: StringParam ^= 0x67; break;
                case 1: StringParam ^= 0x7E; break;
                case 2: StringParam ^= 0x48; break;
                case 3: StringParam ^= 0x3F; break;
            default: StringParam ^= 0x27;    break;
            }
            _arrCh[i] = StringParam;
        }
        _str = new String(_arrCh).intern();
    }
}
