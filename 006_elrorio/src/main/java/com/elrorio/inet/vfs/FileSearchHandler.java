package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A file search handler.
 *
 */
public interface FileSearchHandler extends EventHandler {
    /** Processes an event. */
    void process(FileSearchEvent event);
}
