package com.elrorio.inet.session;

/**
 * A failure of an SFTP client session: a protocol error reply, or an I/O failure it wraps.
 */
public class ErrorBase extends Exception {

    public ErrorBase(String message) {
        super(message);
    }

    public ErrorBase(String message, Throwable cause) {
        super(message, cause);
    }

    /** The wrapped exception, or this one when it wraps none. */
    public Exception getException() {
        // A cause that is not an Exception, such as an Error, is not returned; this exception is
        // returned instead.
        return getCause() instanceof Exception ? (Exception) getCause() : this;
    }

    /**
     * Returns the same as getException.
     */
    public Exception getOriginal() {
        return getException();
    }
}
