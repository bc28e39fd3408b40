/*
 * Carries only its context; accept casts each handler it is given to NodeOpenHandler and calls its
 * handle method with this event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The event NodeOpenHandler handles.
 */
public class CloseEvent extends Event {

    public CloseEvent(EventContext context) {
        super(context);
    }

    protected void accept(EventHandler handler) {
        ((NodeOpenHandler) handler).handle(this);
    }
}
