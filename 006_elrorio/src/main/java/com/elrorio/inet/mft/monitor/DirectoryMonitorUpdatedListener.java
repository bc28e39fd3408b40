/*
 * Callback for the updated event: its accept casts each bound handler to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/** Told of DirectoryMonitorUpdatedEvent. */
public interface DirectoryMonitorUpdatedListener extends EventHandler {

    void handleUpdated(DirectoryMonitorUpdatedEvent event);
}
