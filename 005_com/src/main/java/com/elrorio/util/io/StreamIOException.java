/*
 * IOException subtype with the usual constructors; the cause-only constructor takes the cause's
 * message and falls back to the cause's toString when that message is null.
 */
package com.elrorio.util.io;

import java.io.IOException;

public class StreamIOException extends IOException {
    public StreamIOException() {
        super();
    }
    public StreamIOException(String message) {
        super(message);
    }
    public StreamIOException(String message, Throwable cause) {
        super(message, cause);
    }
    public StreamIOException(Throwable cause) {
        super((cause.getMessage() != null) ? cause.getMessage() : cause.toString(), cause);
    }
}
