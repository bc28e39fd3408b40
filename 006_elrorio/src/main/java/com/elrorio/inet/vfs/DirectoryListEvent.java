/*
 * Carries one group, fixed when built, to handlers: execute runs them, and accept casts each one
 * to DirectoryListHandler and calls its process method with this event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Stores the group of the account logged in on a session.
 */
public class DirectoryListEvent extends Event {

    private final Group group;

    public DirectoryListEvent(EventContext context, Group group) {
        super(context);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public void execute() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryListHandler) handler).process(this);
    }
}
