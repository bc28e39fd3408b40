/*
 * Receiver of LogErrorTask: LogErrorTask.accept casts its handlers to this type and calls
 * appendLog.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogAppendHandler extends EventHandler {

    void appendLog(LogErrorTask event);
}
