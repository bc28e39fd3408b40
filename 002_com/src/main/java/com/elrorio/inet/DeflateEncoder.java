/*
 * Compresses one chunk per call with a DecodeState set to level -1 and writes the result to a
 * caller's stream. Each call points the deflater at the input slice and at an internal buffer that
 * is at least twice the input length. It then runs process(1) and copies only the bytes produced.
 * One buffer and one deflater are kept across calls, so calls on one instance must not overlap.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class DeflateEncoder {

    private final DecodeState deflater;

    private byte[] buffer;

    private static final String errorPrefix = decodeString(decodeChars(""));

    public DeflateEncoder(int bufferSize) {
        deflater = new DecodeState();
        // Level -1 is passed as given; the meaning of the value is left to DecodeState.
        deflater.setLevel(-1);
        buffer = new byte[bufferSize];
    }

    public void deflate(byte[] bytes, int offset, int length,
            OutputStream outputStream) throws IOException {
        ensureCapacity(length);
        deflater.input = bytes;
        deflater.inputOffset = offset;
        deflater.inputLength = length;
        // Output always starts at offset 0, so bytes from an earlier call are overwritten; each
        // call's output has already been written to the stream.
        deflater.output = buffer;
        deflater.outputOffset = 0;
        deflater.outputAvailable = buffer.length;
        int i = deflater.process(1);
        // Any non-zero result is an error, and its code is appended to errorPrefix in the
        // exception message.
        if (i != 0)
            throw new IOException((new StringBuffer(errorPrefix))
                    .append(i).toString());
        // Produced bytes are capacity minus space left: with a 2048-byte buffer and 1900 left, 148
        // bytes are written.
        int j = buffer.length - deflater.outputAvailable;
        outputStream.write(buffer, 0, j);
    }

    /**
     * The buffer only grows, to exactly twice the request: a 1024-byte buffer and a length of 600
     * give a new 1200-byte buffer.
     */
    private void ensureCapacity(int capacity) {
        if (buffer.length < capacity * 2)
            buffer = new byte[capacity * 2];
    }

    /**
     * Only a one-character input is XORed here, with 65, before the per-index keys in
     * decodeString.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 65;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 2;
                    break;
                case 1:
                    chars[i] ^= 89;
                    break;
                case 2:
                    chars[i] ^= 118;
                    break;
                case 3:
                    chars[i] ^= 48;
                    break;
                default:
                    chars[i] ^= 65;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
