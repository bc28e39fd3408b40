package com.elrorio.util.event;

/**
 * An event that EventBus.fire delivers to every handler registered for its type.
 */
public abstract class Notification<H extends NotificationHandler> extends Event {

    public Notification(EventContext context) {
        super(context);
    }

    public void deliver(H handler, Bus bus) {
        // The bus is ignored here; accept passes the event to the handler.
        accept(handler);
    }
}
