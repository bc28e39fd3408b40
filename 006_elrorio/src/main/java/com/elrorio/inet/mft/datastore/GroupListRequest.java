/*
 * Request event whose handler supplies all groups through setGroups; execute runs the handlers
 * without checking that one answered.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the domain data store for all groups.
 */
public class GroupListRequest extends Event {

    /**
     * null until setGroups runs; a later call replaces the earlier array.
     */
    private Group[] groups;

    public GroupListRequest(EventContext context) {
        super(context);
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
        setHandled();
    }

    /** Empty when no data store answered. */
    public Group[] getGroups() {
        // Returns the stored array itself, or a new empty array while it is null, even after
        // setGroups(null).
        return groups == null ? new Group[0] : groups;
    }

    public GroupListRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).listGroups(this);
    }

    public interface Handler extends EventHandler {
        void listGroups(GroupListRequest request);
    }
}
