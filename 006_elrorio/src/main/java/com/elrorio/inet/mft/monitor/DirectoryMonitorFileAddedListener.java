/*
 * Callback for the added event: its accept casts each bound handler to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/** Told of DirectoryMonitorFileAddedEvent. */
public interface DirectoryMonitorFileAddedListener extends EventHandler {

    void onFileAdded(DirectoryMonitorFileAddedEvent event);
}
