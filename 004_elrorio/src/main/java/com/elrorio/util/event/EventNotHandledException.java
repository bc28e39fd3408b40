package com.elrorio.util.event;

/**
 * Thrown by Event.checkHandled when no handler handled the event.
 */
public class EventNotHandledException extends RuntimeException {

    public EventNotHandledException(Event event) {
        // String.valueOf turns a null event into the message "null" rather than throwing.
        super(String.valueOf(event));
    }
}
