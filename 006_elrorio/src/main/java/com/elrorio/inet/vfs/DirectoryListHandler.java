package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A directory listing handler.
 *
 */
public interface DirectoryListHandler extends EventHandler {

    /** Processes an event. */
    void process(DirectoryListEvent event);
}
