package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A file copy handler.
 *
 */
public interface FileCopyHandler extends EventHandler {
    /**
     * Processes an event.
     */
    void process(FileCopyEvent event);
}
