package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

public abstract class Event {

    protected final EventContext context;
    protected boolean handled;

    public static boolean strict = false;

    /** switches the obfuscated callers of 002/006 read and flip; they take no part in dispatching */
    public static boolean a, active, advanceSequence, bailOutFlag, breakEarly, bypassFlag, controlFlag, counting, countingEnabled, debug, debugEnabled, debugFlag, debugMode, enabled, eventFlag, flag, flipped, flowFlag, flowGuard, flowSwitch, flowToggle, globalFlag, guardEnabled, guardFlag, loopGuard, modeSwitch, sharedFlag, singleStep, state, stateFlag, switched, syncFlag, toggle, toggleEnabled, toggleFlag, toggleState, toggled, tracing;

    public Event(EventContext context) {
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    public boolean isHandled() {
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

    /** Throws HandleException when no handler handled this event. */
    protected void assertHandled() throws HandleException {
        if (!handled)
            throw new HandleException(this);
    }

    /** Offers this event to the handlers bound for its class in its context, then in the enclosing ones, until handled. */
    protected void iterateHandlers() {
        boolean strict = Event.strict;
        for (EventContext c = context; c != null && !isHandled(); c = c.getEnclosedContext()) {
            Collection listeners = c.getHandlers(getClass());
            if (!strict) {
                if (listeners == null) {
                    continue;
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
    }

    protected abstract void accept(EventHandler handler);

}
