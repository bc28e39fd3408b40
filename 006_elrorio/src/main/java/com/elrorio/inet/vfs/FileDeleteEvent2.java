/*
 * Carries only its context; accept casts each handler it is given to FileDeleteHandler and calls
 * its process method with this event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The event FileDeleteHandler processes.
 */
public class FileDeleteEvent2 extends Event {

    public FileDeleteEvent2(EventContext context) {
        super(context);
    }

    protected void accept(EventHandler handler) {
        ((FileDeleteHandler) handler).process(this);
    }
}
