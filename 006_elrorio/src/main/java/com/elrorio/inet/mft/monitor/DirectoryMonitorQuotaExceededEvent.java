/*
 * An event fired by a monitor's polling task on the scan where the summed file lengths first rise
 * above the quota limit. It does not fire again until the size drops back to or below the limit.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The files of a monitored directory exceed the monitor's quota.
 */
public class DirectoryMonitorQuotaExceededEvent extends Event {

    private final String monitorName;
    /**
     * The monitor's directory pathname, not a single file.
     */
    private final String path;
    /**
     * Sum of the lengths of the scanned files in bytes, in the same unit as quota.
     */
    private final long size;
    /**
     * The limit as it was at that check, copied so that later quota changes don't alter the event.
     */
    private final long quota;

    public DirectoryMonitorQuotaExceededEvent(EventContext context, String monitorName, String path, long size, long quota) {
        super(context);
        this.monitorName = monitorName;
        this.path = path;
        this.size = size;
        this.quota = quota;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getQuota() {
        return quota;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorQuotaExceededListener) handler).handleQuotaExceeded(this);
    }
}
