package com.elrorio.inet.util;

/**
 * Raised when a {@link ByteBuffer2} read or write runs past its data.
 */
public class BufferException extends Exception {

    public BufferException(String message) {
        // Checked, so every caller has to deal with an overrun.
        super(message);
    }
}
