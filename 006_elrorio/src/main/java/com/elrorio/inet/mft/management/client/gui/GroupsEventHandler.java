/*
 * Callback contract for handlers that receive GroupEvent through the event framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface GroupsEventHandler
    extends EventHandler
{

    public abstract void handle(GroupEvent event);
}
