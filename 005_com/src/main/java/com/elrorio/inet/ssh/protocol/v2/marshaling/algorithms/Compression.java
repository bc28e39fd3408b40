/*
 * Defines the one-method contract for passing a byte range through a compression step into an
 * output stream. NULL writes the bytes unchanged and wraps any IOException from the stream in
 * OperationException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Marker;

import java.io.IOException;
import java.io.OutputStream;

public interface Compression {

    /**
     * NULL returns len, the number of bytes it wrote.
     */
    int apply(byte[] data, int off, int len, OutputStream os) throws Compression.OperationException;

    Compression NULL = new Compression() {
        @Override
        public int apply(byte[] data, int off, int len, OutputStream os) throws OperationException {
            try {
                os.write(data, off, len);
                return len;
            } catch (IOException e) {
                throw new OperationException(e);
            }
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

        public OperationException(Throwable cause) {
            // The message is taken from the cause, or from the cause's toString when that message
            // is null, so the wrapper always carries some text.
            super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        }

    }

}
