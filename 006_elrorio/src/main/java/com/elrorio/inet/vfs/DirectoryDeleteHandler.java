package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A directory deletion handler.
 *
 */
public interface DirectoryDeleteHandler extends EventHandler {

    /** Processes an event. */
    void process(DirectoryDeleteEvent2 event);
}
