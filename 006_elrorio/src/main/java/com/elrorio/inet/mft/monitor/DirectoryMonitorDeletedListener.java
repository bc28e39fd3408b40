/*
 * Callback for the deleted event: its accept casts each bound handler to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/** Told of DirectoryMonitorDeletedEvent. */
public interface DirectoryMonitorDeletedListener extends EventHandler {

    void onDirectoryMonitorDeleted(DirectoryMonitorDeletedEvent event);
}
