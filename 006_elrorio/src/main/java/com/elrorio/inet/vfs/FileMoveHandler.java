package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A file move handler.
 *
 */
public interface FileMoveHandler extends EventHandler {
    /** Processes an event. */
    void process(FileMoveEvent event);
}
