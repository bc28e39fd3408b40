/*
 * Tells LogRotatedListener handlers which audit log path was closed and which replaced it. fire
 * dispatches, and accept casts each handler.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A domain's audit log file was closed and a new one begun. */
public class LogRotatedEvent extends Event {

    /**
     * Path of the file just closed, with newPath naming its successor. Both are stored as the
     * caller passes them.
     */
    private final String oldPath;
    private final String newPath;

    public LogRotatedEvent(EventContext domain, String oldPath, String newPath) {
        super(domain);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((LogRotatedListener) handler).onLogRotated(this);
    }
}
