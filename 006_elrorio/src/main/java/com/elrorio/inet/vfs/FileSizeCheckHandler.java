package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/** Handles FileSizeCheck. */
public interface FileSizeCheckHandler extends EventHandler {

    void denyFileAccess(FileSizeCheck check);
}
