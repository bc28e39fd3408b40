package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

public abstract class Event {

    protected final Bus bus;
    protected boolean handled;

    public static boolean strict = false;

    public Event(Bus bus) {
        this.bus = bus;
    }

    public Bus getBus() {
        return bus;
    }

    protected boolean isHandled() {
        return handled;
    }

    protected void setHandled() {
        this.handled = true;
    }

    protected void checkHandled() {
        if (!handled) {
            throw new EventNotHandledException(this);
        }
    }

    protected void dispatch() {
        boolean strict = Event.strict;
        Collection listeners = bus.getListeners(getClass());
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
            accept(((ByteBuffer2)iterator.next()));
            if (strict) break;
        }
    }

    protected abstract void accept(ByteBuffer2 handler);

}
