package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A file attribute handler.
 *
 */
public interface FileAttributeHandler extends EventHandler {

    /** Process an event. */
    void process(DeleteAudit event);
}
