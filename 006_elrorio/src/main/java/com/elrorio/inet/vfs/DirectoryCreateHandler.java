package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A directory creation handler.
 *
 */
public interface DirectoryCreateHandler extends EventHandler {

    /** Processes an event. */
    void process(DirectoryCreateEvent2 event);
}
