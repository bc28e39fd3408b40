/*
 * Checked exception raised by filter factories when a filter string cannot be turned into a
 * matcher. It keeps its cause in its own field, which getCause returns.
 */
package com.elrorio.util.filter;

public class FilterException extends Exception {

    private final Throwable cause;

    public FilterException() {
        this(null, null);
    }

    public FilterException(String message) {
        this(message, null);
    }

    /**
     * The message is taken from the cause, so a null cause throws NullPointerException here.
     */
    public FilterException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public FilterException(String s, Throwable throwable) {
        super(s);
        this.cause = throwable;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
