/*
 * Receiver of LogFileQuery; LogManager implements it, answering with a cursor over its table.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogFileQueryHandler extends EventHandler {

    void handle(LogFileQuery query);
}
