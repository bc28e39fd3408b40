/*
 * An event fired by a monitor's polling task for each file path present in this scan but not in
 * the previous one.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A directory monitor found a new file.
 */
public class DirectoryMonitorFileAddedEvent extends Event {

    private final String monitorName;
    private final String path;

    public DirectoryMonitorFileAddedEvent(EventContext context, String monitorName, String path) {
        super(context);
        this.monitorName = monitorName;
        // The File.getPath of the file, that is, the monitor's pathname joined with the relative
        // name, and not a name relative to the directory.
        this.path = path;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getPath() {
        return path;
    }

    /**
     * Fire-and-forget: runs the listeners with no handled check, so having no listener is fine.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryMonitorFileAddedListener) handler).onFileAdded(this);
    }
}
