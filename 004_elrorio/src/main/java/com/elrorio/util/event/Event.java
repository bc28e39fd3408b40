package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

public abstract class Event {

    protected final EventContext context;
    protected boolean handled;

    public static boolean strict = false;

    public Event(EventContext context) {
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    protected boolean isHandled() {
        return handled;
    }

    public void setHandled() {
        this.handled = true;
    }

    protected void checkHandled() {
        if (!handled) {
            throw new EventNotHandledException(this);
        }
    }

    protected void iterateHandlers() {
        boolean strict = Event.strict;
        Collection listeners = context.getHandlers(getClass());
        if (!strict) {
            if (listeners == null) {
                return;
            }
        }
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (!strict) {
                if (isHandled()) {
                    return;
                }
            }
            accept(((EventHandler)iterator.next()));
            if (strict) break;
        }
    }

    protected abstract void accept(EventHandler handler);

}
