package com.elrorio.inet.dns;

import com.elrorio.util.ExceptionWrapper;

/**
 * Exception class for all Dns classes.
 *
 */
public class DnsException extends Exception implements ExceptionWrapper {
    private Exception cause;

    public DnsException(String message) {
        super(message);
    }

    public DnsException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }


    /**
     * @return the wrapped exception
     */
    public Exception getException() {
        return cause;
    }

}
