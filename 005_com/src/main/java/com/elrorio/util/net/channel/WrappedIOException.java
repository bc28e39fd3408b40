/*
 * General IOException wrapper whose wrap method does not wrap a second time.
 */
package com.elrorio.util.net.channel;

import java.io.IOException;

public class WrappedIOException extends IOException {

    /**
     * Returns the argument unchanged when it is already this type; otherwise builds one whose
     * message is the cause's message, or its toString when there is none.
     */
    public static WrappedIOException wrap(Throwable cause) {
        return cause instanceof WrappedIOException ? (WrappedIOException) cause : new WrappedIOException(cause);
    }

    public WrappedIOException() {
    }

    public WrappedIOException(String message) {
        super(message);
    }

    public WrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedIOException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
