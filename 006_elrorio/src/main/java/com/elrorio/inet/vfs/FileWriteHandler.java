package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A file write handler.
 *
 */
public interface FileWriteHandler extends EventHandler {
    /** Processes an event. */
    void process(FileWriteEvent event);
}
