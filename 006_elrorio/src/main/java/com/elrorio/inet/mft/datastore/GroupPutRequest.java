package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Stores (adds or replaces) a group in the domain data store.
 */
public class GroupPutRequest extends Event {

    private final Group group;

    public GroupPutRequest(EventContext context, Group group) {
        super(context);
        // Null is rejected here, so a put can never clear an entry.
        Assert.notNull(group);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    /** Throws EventNotHandledException when no data store took the request. */
    public GroupPutRequest execute() {
        iterateHandlers();
        // A group that no store took is an error, not a silent no-op.
        checkHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).updateGroup(this);
    }

    public interface Handler extends EventHandler {
        void updateGroup(GroupPutRequest request);
    }
}
