package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Deletes a group by name from the domain data store (handled also when there is none).
 */
public class GroupDeleteRequest extends Event {

    private final String name;

    public GroupDeleteRequest(EventContext context, String name) {
        super(context);
        // Null is rejected, so a handler always gets a name to look for.
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Throws EventNotHandledException when no data store took the request. */
    public GroupDeleteRequest execute() {
        iterateHandlers();
        // A delete that no store took is reported instead of passing as done.
        checkHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).deleteGroup(this);
    }

    public interface Handler extends EventHandler {
        void deleteGroup(GroupDeleteRequest request);
    }
}
