/*
 * Checked exception for event handling, offering the usual message and cause constructor forms.
 */
package com.elrorio.util.events;

public class EventException extends Exception {

    public EventException() {
    }

    public EventException(String message) {
        super(message);
    }

    public EventException(Throwable cause) {
        // Takes the cause's message, or its toString when that message is null. A null cause
        // throws NullPointerException here.
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }
}
