/*
 * Callback that takes a LogEntryEvent through its single handle method.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogEntryEventHandler extends EventHandler {

    void handle(LogEntryEvent event);
}
