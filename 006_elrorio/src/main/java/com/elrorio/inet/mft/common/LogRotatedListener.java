/*
 * Receiver of LogRotatedEvent, called through onLogRotated on each dispatch.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface LogRotatedListener extends EventHandler {

    void onLogRotated(LogRotatedEvent event);
}
