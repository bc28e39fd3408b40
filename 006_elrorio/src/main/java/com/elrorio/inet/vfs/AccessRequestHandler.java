package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/** Handles FileAccessRequest. */
public interface AccessRequestHandler extends EventHandler {

    void denyFileAccess(FileAccessRequest request);
}
