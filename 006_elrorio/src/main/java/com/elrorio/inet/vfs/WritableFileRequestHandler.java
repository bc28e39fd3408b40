package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/** Handles WritableFileRequest. */
public interface WritableFileRequestHandler extends EventHandler {

    void handle(WritableFileRequest request);
}
