/*
 * An IOException carrying an arbitrary throwable as its cause. The constructors set the message
 * and the cause separately through initCause.
 */
package com.elrorio.util.io;

import java.io.IOException;

/**
 * An {@link IOException} that can wrap another throwable as its cause
 */
@SuppressWarnings("serial")
public class WrappedException extends IOException {

    /**
     * Never returns normally. A cause that is already a WrappedException is rethrown as is rather
     * than nested, and anything else is wrapped. The return type lets callers write "throw
     * rethrow(e)".
     */
    public static WrappedException rethrow(Throwable cause) throws WrappedException {
        throw cause instanceof WrappedException ? (WrappedException) cause : new WrappedException(cause);
    }

    public WrappedException() {
        // do nothing
    }

    public WrappedException(String s) {
        super(s);
    }

    public WrappedException(String s, Throwable throwable) {
        super(s);
        initCause(throwable);
    }

    public WrappedException(Throwable cause) {
        initCause(cause);
    }
}
