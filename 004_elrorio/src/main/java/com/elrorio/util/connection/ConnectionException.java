/*
 * Checked exception for connection failures. Its wrap helper returns an existing
 * ConnectionException unchanged and wraps any other throwable as the cause.
 */
package com.elrorio.util.connection;

public class ConnectionException extends Exception {

    public static ConnectionException wrap(Throwable cause) {
        // A ConnectionException passes through as it is, so wrapping twice never nests one inside
        // another.
        return (cause instanceof ConnectionException ? (ConnectionException) cause : new ConnectionException(cause));
    }


    public ConnectionException() {
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }

}
