/*
 * Callback for the quota event: its accept casts each bound handler to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

/** Told of DirectoryMonitorQuotaExceededEvent. */
public interface DirectoryMonitorQuotaExceededListener extends EventHandler {

    void handleQuotaExceeded(DirectoryMonitorQuotaExceededEvent event);
}
