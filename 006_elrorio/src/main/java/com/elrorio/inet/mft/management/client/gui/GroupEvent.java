package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Account groups event.  The event carries an account group name and the 
 * array of resolved account groups.
 */
public class GroupEvent extends Event {

    /**
     * Account group name.
     */
    private final String name;
    
    /**
     * Resolved account groups.
     */
    private Group[] groups;

    /**
     * Creates a new GroupEvent destined for <i>context</i>.
     * 
     * @param context Target event context
     * @param name Account group name
     */
    public GroupEvent(EventContext context, String name) {
        super(context);
        
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Account group name getter.
     * 
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Account groups getter.
     * 
     * @return Group[]
     */
    public Group[] getGroups() {
        return groups;
    }

    /**
     * Account groups setter.  Marks this event as handled.
     * 
     * @param groups Non-null resolved group array
     */
    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
        setHandled();
    }

    /**
     * Returns <i>true</i> if this event was handled.
     * 
     * @return boolean
     */
    public boolean isHandled() {
        return super.isHandled();
    }

    /**
     * Dispatches this event.
     */
    public GroupEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Accepts handler.
     * 
     * @param handler Handler to accept
     */
    protected void accept(EventHandler handler) {
        ((GroupsEventHandler)handler).handle(this);
    }
}
