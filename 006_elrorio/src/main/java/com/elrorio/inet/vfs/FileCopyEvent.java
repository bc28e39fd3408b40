package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks a session for the group of its account.
 */
public class FileCopyEvent extends Event {

    private Group group;

    public FileCopyEvent(EventContext context) {
        super(context);
    }

    public Group getValue() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
        // Recording a group also marks the event handled.
        setHandled();
    }

    /** Fires the request; the value stays null when the session holds none. */
    public FileCopyEvent execute() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler reached must be a FileCopyHandler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((FileCopyHandler) handler).process(this);
    }
}
