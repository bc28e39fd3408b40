package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Read permission verification handler.
 *
 */
public interface FileReadHandler extends EventHandler {

    /**
     * Processes permission event.
     */
    void process(final DeletePermissionCheck check);
}
