package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/** Handles TransferSizeCheck. */
public interface TransferSizeCheckHandler extends EventHandler {

    void handle(TransferSizeCheck check);
}
