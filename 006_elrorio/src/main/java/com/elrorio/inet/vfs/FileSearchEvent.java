/*
 * Carries only its context; accept casts each handler it is given to FileSearchHandler and calls
 * its process method with this event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The event FileSearchHandler processes.
 */
public class FileSearchEvent extends Event {

    public FileSearchEvent(EventContext context) {
        super(context);
    }

    protected void accept(EventHandler handler) {
        ((FileSearchHandler) handler).process(this);
    }
}
