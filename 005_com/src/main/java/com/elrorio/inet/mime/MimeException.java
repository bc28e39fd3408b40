/*
 * Checked exception for MIME errors that can wrap an underlying exception and returns it through
 * the ExceptionWrapper accessor.
 */
package com.elrorio.inet.mime;

import com.elrorio.util.ExceptionWrapper;

/**
 * A class for reporting general Mime exceptions.
 */

public class MimeException extends Exception implements ExceptionWrapper {

    /**
     * Kept in its own field rather than passed to the superclass; stays null when built with the
     * message-only constructor.
     */
    private Exception cause;

    public MimeException(String msg) {
        super(msg);
    }

    public MimeException(String msg, Exception cause) {
        this(msg);

        this.cause = cause;
    }

    @Override
    public Exception getException() {
        return cause;
    }

}
