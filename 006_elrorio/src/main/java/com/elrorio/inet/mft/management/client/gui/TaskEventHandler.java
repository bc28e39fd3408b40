/*
 * A handler for task changes, which receives each change as a ManagementEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler extends EventHandler {

    public abstract void onTaskChange(ManagementEvent event);
}
