package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Create permission handler.
 *
 * @see DownloadPermissionCheck
 */
public interface FileCreateHandler extends EventHandler {

    /**
     * Processes permission event.
     */
    void process(final DownloadPermissionCheck check);
}
