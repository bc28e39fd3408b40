/*
 * An event fired by DirectoryMonitorService after it stores a monitor, whether new or replacing
 * one of the same name, telling each bound DirectoryMonitorUpdatedListener.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A directory monitor of a domain was added or changed.
 */
public class DirectoryMonitorUpdatedEvent extends Event {

    private final String domainName;
    /**
     * The same object the service stored and its watcher reads, not a copy, so changing it changes
     * the live monitor.
     */
    private final DirectoryMonitor monitor;

    public DirectoryMonitorUpdatedEvent(EventContext context, String domainName, DirectoryMonitor monitor) {
        super(context);
        this.domainName = domainName;
        this.monitor = monitor;
    }

    public String getDomainName() {
        return domainName;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    /**
     * Reads the name from the monitor, so it reflects any later setName on that object.
     */
    public String getMonitorName() {
        return monitor.getName();
    }

    /**
     * Runs the listeners with no handled check.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorUpdatedListener) handler).handleUpdated(this);
    }
}
