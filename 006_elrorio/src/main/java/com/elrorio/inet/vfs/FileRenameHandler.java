package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A file rename event handler.
 *
 */
public interface FileRenameHandler extends EventHandler {
    /** Processes an event. */
    void process(RenameNotification event);
}
