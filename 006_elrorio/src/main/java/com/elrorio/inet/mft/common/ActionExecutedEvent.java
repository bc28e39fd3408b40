/*
 * Announces that a workflow action ran, carrying the action's class, a message and a success flag;
 * fire passes it to the bound ActionExecutedListener handlers, expects no answer and does not
 * check that any handler ran.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A workflow action has run (with success or not). */
public class ActionExecutedEvent extends Event {

    private final Class actionClass;
    private final String message;
    private final boolean success;

    public ActionExecutedEvent(EventContext context, Class actionClass, String message, boolean success) {
        super(context);
        this.actionClass = actionClass;
        this.message = message;
        this.success = success;
    }

    public Class getActionClass() {
        return actionClass;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The domain name is the name of the context the event was fired in.
     */
    public String getDomainName() {
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ActionExecutedListener) handler).handleActionExecuted(this);
    }
}
