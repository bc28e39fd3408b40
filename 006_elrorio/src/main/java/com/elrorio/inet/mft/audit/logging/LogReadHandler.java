/*
 * Receives a LogReadRequest; an answering handler passes its log to setLog, which marks the
 * request handled.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogReadHandler extends EventHandler {

    void readLog(LogReadRequest event);
}
