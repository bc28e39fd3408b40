package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * A quota or restriction handler asked whether a transfer into a file may go on.
 */
public interface ServiceRequestHandler extends EventHandler {

    void handle(WriteEvent request);
}
