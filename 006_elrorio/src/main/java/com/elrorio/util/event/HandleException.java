/*
 * Exception that may carry the event concerned. Constructors given an event use its string form as
 * message; the others leave the event null.
 */
package com.elrorio.util.event;

/**
 * Thrown when an event was not handled, or when its handler failed.
 */
public class HandleException extends Exception {

    /**
     * Transient, so a serialized exception comes back without its event.
     */
    private final transient Event event;

    public HandleException() {
        // The cast picks the message constructor; a bare null would be ambiguous with the Event
        // one.
        this((String) null);
    }

    public HandleException(String message) {
        super(message);
        this.event = null;
    }

    public HandleException(String message, Throwable cause) {
        super(message, cause);
        this.event = null;
    }

    public HandleException(Event event) {
        super(String.valueOf(event));
        this.event = event;
    }

    public HandleException(Throwable cause, Event event) {
        super(String.valueOf(event), cause);
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
