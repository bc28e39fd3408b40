/*
 * IOException used to carry another throwable; the cause-only constructor falls back to the
 * cause's toString when the cause has no message.
 */
package com.elrorio.util.io;

import java.io.IOException;

public class WrappedIOException extends IOException {

    /**
     * Always throws: an existing WrappedIOException is rethrown as it is, so repeated calls never
     * nest wrappers, and any other throwable is wrapped.
     */
    public static WrappedIOException rethrowAsWrapped(Throwable e) throws WrappedIOException {
        if (!(e instanceof WrappedIOException)) {
            throw new WrappedIOException(e);
        }
        throw (WrappedIOException) e;
    }

    public WrappedIOException() {
        super();
    }
    public WrappedIOException(String message) {
        super(message);
    }

    public WrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedIOException(Throwable cause) {
        super((cause.getMessage() != null) ? cause.getMessage() : cause.toString(), cause);
    }
}
