package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The event NodeEventHandler handles.
 */
public class OpenEvent extends Event {

    public OpenEvent(EventContext context) {
        super(context);
    }

    protected void accept(EventHandler handler) {
        ((NodeEventHandler) handler).handle(this);
    }
}
