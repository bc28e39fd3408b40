/*
 * Pushes a slice of a byte array through a DecodeState processor into an internal output buffer,
 * then writes the bytes produced to an OutputStream. The constructor initializes the state once
 * and sizes the buffer. Each encodeTo call points the state's input at the caller's slice and its
 * output at the start of the buffer, runs one process step, and turns a nonzero return code into
 * an IOException. The buffer can grow but never shrinks, so it is reused across calls.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class ByteBufferEncoder {

    //~ Instance fields --------------------------------------------------------

    private static final String strings = decodeString(decodeChars(""));
    /**
     * Holds the input and output pointers, which encodeTo overwrites on every call; init runs only
     * once, in the constructor.
     */
    private final DecodeState state = new DecodeState();
    private byte[] buffer;

    //~ Constructors -----------------------------------------------------------

    public ByteBufferEncoder(int inSize) {
        state.init();
        buffer = new byte[inSize];
    }

    //~ Methods ----------------------------------------------------------------

    public void encodeTo(byte[] raw,
                         int start,
                         int length,
                         OutputStream stream) throws IOException {
        // Reserves at least twice the input length as output space; for example, 100 input bytes
        // need a buffer of at least 200.
        ensureCapacity(length);

        state.nextIn = raw;
        state.nextInIndex = start;
        state.availIn = length;

        state.nextOut = buffer;
        state.nextOutIndex = 0;
        state.availOut = buffer.length;

        // Runs a single process call; only a return code of 0 counts as success.
        int rc = state.process(1);

        if (rc != 0) {
            // The nonzero return code is appended to the message so the caller can see which code
            // was returned.
            throw new IOException(strings + rc);
        }

        // availOut is the output space left unused, so buffer length minus availOut is the count
        // of bytes produced; for example, 200 minus 150 means 50 bytes are written.
        int written = buffer.length - state.availOut;
        stream.write(buffer, 0, written);
    }

    private void ensureCapacity(int min) {
        // Replaces the array instead of copying it, which loses nothing because every call starts
        // writing at index 0.
        if (buffer.length < (min * 2)) {
            buffer = new byte[min * 2];
        }
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        // Only a single-character input is XORed, with the same constant as the last slot of
        // decodeString's key cycle; longer input passes through unchanged.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x51);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // XORs each character in place with a key picked by its index modulo 5. The result is
        // interned, so equal results share one String instance.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 18;
                break;
            case 1:
                key = 6;
                break;
            case 2:
                key = 30;
                break;
            case 3:
                key = 44;
                break;
            default:
                key = 81;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}
