package com.elrorio.util.regex;

/**
 * Exception for regex failures; it keeps its own cause field and passes only the message to the
 * superclass.
 */
public class RegexException extends Exception {

    private final Throwable cause;

    public RegexException() {
        this(null, null);
    }

    public RegexException(String message) {
        this(message, null);
    }

    public RegexException(Throwable cause) {
        // The message is copied from the cause, so this constructor needs a cause that is not
        // null.
        this(cause.getMessage(), cause);
    }

    public RegexException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
