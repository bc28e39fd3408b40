/*
 * Callback contract for handlers that receive FileDescriptorEvent through the event framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface FileDescriptorEventHandler
    extends EventHandler
{

    public abstract void handle(FileDescriptorEvent event);
}
