package com.elrorio;

/**
 * A remote file transfer connection (FileTransferClient) failed.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
