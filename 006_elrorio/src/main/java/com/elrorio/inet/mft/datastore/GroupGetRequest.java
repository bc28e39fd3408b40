/*
 * Request event that carries a non-null group name to the handlers and returns the group that a
 * handler passes to setGroup.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Looks a group up by name in the domain data store.
 */
public class GroupGetRequest extends Event {

    private final String name;

    public GroupGetRequest(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private Group group;

    /**
     * Marks the request handled even when the group passed is null.
     */
    public void setGroup(Group group) {
        this.group = group;
        setHandled();
    }

    /** null when there is no such group. */
    public Group getGroup() {
        return group;
    }

    /**
     * Does not check whether a handler answered, so getGroup returns null both when no data store
     * took the request and when the group is missing.
     */
    public GroupGetRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).lookupGroup(this);
    }

    public interface Handler extends EventHandler {
        void lookupGroup(GroupGetRequest request);
    }
}
