package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles the FTP NOOP command. */
public interface NoParamRequestHandler extends EventHandler {
    void handle(NoParamRequest request);
}
