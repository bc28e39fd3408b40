package com.elrorio.inet.mft.management.server;

/**
 * The failure a service request ended with: no handler made the service, or making it failed.
 */
public class ErrorResult extends Exception {

    /**
     * Carries neither a message nor a cause.
     */
    public ErrorResult() {
    }

    public ErrorResult(String message) {
        super(message);
    }

    public ErrorResult(Throwable cause) {
        super(cause);
    }
}
