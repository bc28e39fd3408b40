/*
 * IOException subtype for connection I/O failures. Its wrap helper keeps an existing
 * IoConnectionException as it is and wraps anything else as the cause.
 */
package com.elrorio.util.connection;

import java.io.IOException;

public class IoConnectionException extends IOException {

    public static IoConnectionException wrap(Throwable cause) {
        return (cause instanceof IoConnectionException ? (IoConnectionException) cause : new IoConnectionException(cause));
    }


    public IoConnectionException() {
    }

    public IoConnectionException(String message) {
        super(message);
    }

    public IoConnectionException(String message, Throwable cause) {
        super(message);
        // The cause is attached through initCause after a message-only super call; initCause can
        // succeed only once per instance.
        initCause(cause);
    }

    public IoConnectionException(Throwable cause) {
        initCause(cause);
    }

}
