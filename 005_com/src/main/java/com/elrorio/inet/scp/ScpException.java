/*
 * Signals a failed SCP operation as an IOException.
 */
package com.elrorio.inet.scp;

import java.io.IOException;

/** A failed SCP operation. */
public class ScpException extends IOException {

    public ScpException() {
    }

    public ScpException(String message) {
        super(message);
    }

    /**
     * Uses cause.toString() as the message when the cause has no message of its own.
     */
    public ScpException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
