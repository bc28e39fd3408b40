/*
 * Receiver of LogUpdatedEvent, called through onLogUpdated for each entry.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface LogUpdatedListener extends EventHandler {

    void onLogUpdated(LogUpdatedEvent event);
}
