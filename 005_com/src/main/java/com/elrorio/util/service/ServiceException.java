/*
 * Checked exception for service failures. wrap passes existing ServiceExceptions through unchanged
 * and wraps anything else.
 */
package com.elrorio.util.service;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 8191870657063840710L;

    public static ServiceException wrap(Throwable throwable) {
        return throwable instanceof ServiceException ? (ServiceException) throwable : new ServiceException(throwable);
    }

    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        // Takes the cause's message, or its toString when that message is null. A null cause
        // throws NullPointerException here.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
