/*
 * Compresses byte chunks through a ZStreamState into a reusable output buffer and writes what it
 * produced to a caller-supplied stream. Each write points the encoder's input at the caller's
 * slice and its output at the start of the buffer, runs one process(1) step, and writes out as
 * many bytes as the output space shrank by. The encoder and buffer live across calls, and nothing
 * here is synchronized.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class Compressor {

    private final ZStreamState encoder;
    private byte[] buffer;

    public Compressor(int bufferSize) {
        super();
        encoder = new ZStreamState();
        encoder.init();
        buffer = new byte[bufferSize];
    }

    /**
     * Only after process returns 0 is anything written; any other result raises an IOException
     * whose message ends with that result code, and out receives nothing from this call.
     */
    public void write(byte[] b, int offset, int length, OutputStream out) throws IOException {

        // Done before the encoder is wired up, because the output pointer and availOut must refer
        // to the final buffer array.
        ensureCapacity(length);

        encoder.nextIn = b;
        encoder.nextInOffset = offset;
        encoder.availIn = length;
        encoder.nextOut = buffer;
        encoder.nextOutOffset = 0;
        encoder.availOut = buffer.length;

        final int result = encoder.process(1);
        if (result != 0) {
            throw new IOException(decoded + result);
        }

        // Bytes produced equal the output space used: with a 1024-byte buffer and 700 left after
        // process, 324 bytes are written.
        final int count = buffer.length - encoder.availOut;
        out.write(buffer, 0, count);

    }

    /**
     * The buffer only grows: for length 600 and a 1024-byte buffer, 1200 exceeds 1024, so a new
     * 1200-byte array replaces it; for length 400, 800 fits and the buffer is kept.
     */
    private void ensureCapacity(int length) {
        if (buffer.length < length * 2) {
            buffer = new byte[length * 2];
        }
    }

    private static final String decoded = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 91;
        }
        return chars;
    }

    private static String decodeString(char[] c) {
        for(int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char) (c[i] ^ 27); break;
                case 1: c[i] = (char) (c[i] ^ 18); break;
                case 2: c[i] = (char) (c[i] ^ 44); break;
                case 3: c[i] = (char) (c[i] ^ 35); break;
                default: c[i] = (char) (c[i] ^ 91); break;
            }
        }
        return new String(c).intern();
    }
}
