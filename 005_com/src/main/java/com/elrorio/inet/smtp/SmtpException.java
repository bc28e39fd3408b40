/*
 * Exception type for SMTP failures; it can be built from a message, a message plus cause, or a
 * cause alone.
 */
package com.elrorio.inet.smtp;

public class SmtpException
extends Exception {
    public SmtpException(String message) {
        super(message);
    }

    public SmtpException(String message, Throwable cause) {
        super(message, cause);
    }

    public SmtpException(Throwable cause) {
        // Uses the cause's message, or cause.toString() when that message is null, so a
        // message-less cause still gives readable text; a null cause throws NullPointerException
        // here.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
