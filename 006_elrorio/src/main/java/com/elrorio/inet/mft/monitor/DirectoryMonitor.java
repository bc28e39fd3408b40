/*
 * A plain serializable bean for one directory monitor, read by DirectoryMonitorService and its
 * polling task on every scan.
 */
package com.elrorio.inet.mft.monitor;

import java.io.Serializable;

/**
 * The settings of one directory monitor of a domain: which directory it polls, how often, which changes it
 * reports (added, changed, deleted files), whether subdirectories count, and an optional size quota.
 */
public class DirectoryMonitor implements Serializable {

    /**
     * Key of the monitor in the service. Storing another monitor with the same name replaces this
     * one and restarts its polling.
     */
    private String name;
    private String pathname;
    /**
     * The service never polls faster than once a second. A timeout of 0 or 250 gives a 1000 ms
     * period, while 5000 stays 5000 ms.
     */
    private long timeout;
    /**
     * Each of the three report flags gates one event type independently. With all three false the
     * monitor still scans its directory and checks its quota.
     */
    private boolean monitorAdding;
    private boolean monitorChanging;
    private boolean monitorDeleting;
    /**
     * When false, subdirectories are skipped entirely: their files are neither reported nor
     * counted toward the quota.
     */
    private boolean monitorRecursively;
    /**
     * The polling task writes the scanned size into this object through setCurrentValue, so it
     * changes while the monitor runs.
     */
    private DirectoryQuota quota;

    public DirectoryMonitor() {
    }

    public DirectoryMonitor(String name, String pathname, long timeout, boolean monitorAdding, boolean monitorChanging,
                            boolean monitorDeleting, boolean monitorRecursively, DirectoryQuota quota) {
        this.name = name;
        this.pathname = pathname;
        this.timeout = timeout;
        this.monitorAdding = monitorAdding;
        this.monitorChanging = monitorChanging;
        this.monitorDeleting = monitorDeleting;
        this.monitorRecursively = monitorRecursively;
        this.quota = quota;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPathname() { return pathname; }

    public void setPathname(String pathname) { this.pathname = pathname; }

    /** The polling interval in milliseconds. */
    public long getTimeout() { return timeout; }

    public void setTimeout(long timeout) { this.timeout = timeout; }

    public boolean getMonitorAdding() { return monitorAdding; }

    public void setMonitorAdding(boolean monitorAdding) { this.monitorAdding = monitorAdding; }

    public boolean getMonitorChanging() { return monitorChanging; }

    public void setMonitorChanging(boolean monitorChanging) { this.monitorChanging = monitorChanging; }

    public boolean getMonitorDeleting() { return monitorDeleting; }

    public void setMonitorDeleting(boolean monitorDeleting) { this.monitorDeleting = monitorDeleting; }

    public boolean getMonitorRecursively() { return monitorRecursively; }

    public void setMonitorRecursively(boolean monitorRecursively) { this.monitorRecursively = monitorRecursively; }

    /** null: no quota. */
    public DirectoryQuota getQuota() { return quota; }

    public void setQuota(DirectoryQuota quota) { this.quota = quota; }

    /**
     * Returns just the name, which is null for a monitor built with the no-argument constructor
     * and not yet named.
     */
    public String toString() {
        return name;
    }
}
