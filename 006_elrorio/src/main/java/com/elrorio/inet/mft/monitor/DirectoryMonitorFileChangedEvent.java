/*
 * An event fired by a monitor's polling task when a file seen in both scans differs in
 * last-modified time or length.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A directory monitor found a changed file.
 */
public class DirectoryMonitorFileChangedEvent extends Event {

    private final String monitorName;
    /**
     * The path is the same key in both scans. A rename therefore shows up as one delete plus one
     * add, not as a change.
     */
    private final String path;

    public DirectoryMonitorFileChangedEvent(EventContext context, String monitorName, String path) {
        super(context);
        this.monitorName = monitorName;
        this.path = path;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getPath() {
        return path;
    }

    /**
     * Runs the listeners with no handled check; it is called once per changed file per scan.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorFileChangedListener) handler).onFileChanged(this);
    }
}
