package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The event NodeCloseHandler handles.
 */
public class SeekEvent extends Event {

    public SeekEvent(EventContext context) {
        super(context);
    }

    protected void accept(EventHandler handler) {
        ((NodeCloseHandler) handler).handle(this);
    }
}
