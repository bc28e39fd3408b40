package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A file link event handler.
 *
 */
public interface FileLinkHandler extends EventHandler {
    /** Process an event. */
    void process(FileLinkEvent event);
}
