package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles TextArgMessage (FTP DELE). */
public interface TextArgBinding extends EventHandler {
    /**
     * Called once for each TextArgMessage offered to this handler.
     */
    void textArgReceived(TextArgMessage message);
}
