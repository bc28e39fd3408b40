/*
 * An event fired by DirectoryMonitorService after it removes a monitor, telling each bound
 * DirectoryMonitorDeletedListener the domain and monitor name.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A directory monitor of a domain was deleted.
 */
public class DirectoryMonitorDeletedEvent extends Event {

    /**
     * The service fills this in from its context's name.
     */
    private final String domainName;
    private final String monitorName;

    public DirectoryMonitorDeletedEvent(EventContext context, String domainName, String monitorName) {
        super(context);
        this.domainName = domainName;
        this.monitorName = monitorName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    /**
     * Runs the listeners without checking that any handled it, so a domain with no listener is not
     * an error.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorDeletedListener) handler).onDirectoryMonitorDeleted(this);
    }
}
