/*
 * Callback for the changed event: its accept casts each bound handler to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/** Told of DirectoryMonitorFileChangedEvent. */
public interface DirectoryMonitorFileChangedListener extends EventHandler {

    void onFileChanged(DirectoryMonitorFileChangedEvent event);
}
