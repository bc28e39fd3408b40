/*
 * Notification event carrying a deleted Group. fire() runs iterateHandlers, and accept casts each
 * handler to GroupDeletedListener and calls onGroupDeleted.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A group was deleted. */
public class GroupDeletedEvent extends Event {

    private final Group group;

    /**
     * The group is not null-checked here; with null, getGroupName throws NullPointerException.
     */
    public GroupDeletedEvent(EventContext context, Group group) {
        super(context);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public String getGroupName() {
        return group.getName();
    }

    public String getDomainName() {
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((GroupDeletedListener) handler).onGroupDeleted(this);
    }
}
