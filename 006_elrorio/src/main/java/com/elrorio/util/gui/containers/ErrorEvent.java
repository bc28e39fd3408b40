package com.elrorio.util.gui.containers;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Reports an error to the user (the client's error handler logs it, shows it in the status line and in a message box).
 */
public class ErrorEvent extends Event {

    private final Throwable error;

    private final boolean notify;

    public ErrorEvent(EventContext context, Throwable error) {
        // By default the user is shown the error.
        this(context, error, true);
    }

    /** @param notify whether the user is shown the error */
    public ErrorEvent(EventContext context, Throwable error, boolean notify) {
        super(context);
        this.error = error;
        this.notify = notify;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isNotify() {
        return notify;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Every handler bound for this event class must implement Handler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Implemented by whatever reports errors, such as the client's error handler.
     */
    public interface Handler extends EventHandler {

        void handle(ErrorEvent event);
    }
}
