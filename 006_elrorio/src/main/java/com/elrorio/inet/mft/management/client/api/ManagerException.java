package com.elrorio.inet.mft.management.client.api;

/**
 * A management operation failed: no connection to the server, or the server refused the operation.
 */
public class ManagerException extends Exception {

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes the cause's message as its own; cause must not be null.
     */
    public ManagerException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
