package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles PingRequest (FTP XPWD). */
public interface PingRequestListener extends EventHandler {
    /**
     * Called for each PingRequest handed to this handler.
     */
    void onPingRequest(PingRequest request);
}
