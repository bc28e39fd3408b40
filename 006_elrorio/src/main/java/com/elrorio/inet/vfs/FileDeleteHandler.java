package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A file deletion handler.
 *
 */
public interface FileDeleteHandler extends EventHandler {

    /** Processes an event. */
    void process(FileDeleteEvent2 event);
}
