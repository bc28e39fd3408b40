/*
 * Receives a LogRemoveRequest; a handler reports a failure through setError, which execute
 * rethrows.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogRemoveHandler extends EventHandler {

    void deleteLog(LogRemoveRequest event);
}
