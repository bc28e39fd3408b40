/*
 * Defines the contract for a cipher step that transforms a byte range from one array into another
 * and reports its block length. NULL reports a block length of 8 and copies the bytes unchanged.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Marker;

import java.io.IOException;

public interface Encryption {

    int blockLength();

    /**
     * Writes length bytes starting at out[outOff]; for NULL, System.arraycopy also handles
     * overlapping ranges within the same array.
     */
    void apply(byte[] source, int sourceOff, int length, byte[] out, int outOff) throws Encryption.OperationException;

    Encryption NULL = new Encryption() {

        @Override
        public int blockLength() {
            return 8;
        }

        @Override
        public void apply(byte[] source, int sourceOff, int length, byte[] out, int outOff) {
            System.arraycopy(source, sourceOff, out, outOff, length);
        }

    };

    @Marker
    public static class OperationException extends IOException {

        public OperationException() {
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        /**
         * Builds its message the same way as Compression.OperationException: from the cause's
         * message, or from its toString when that message is null.
         */
        public OperationException(Throwable cause) {
            super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        }

    }

}
