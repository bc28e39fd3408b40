/*
 * Callback for the deleted-file event: its accept casts each bound handler to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/** Told of DirectoryMonitorFileDeletedEvent. */
public interface DirectoryMonitorFileDeletedListener extends EventHandler {

    void onFileDeleted(DirectoryMonitorFileDeletedEvent event);
}
