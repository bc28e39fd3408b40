package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): CredentialsPacket.
 */
public interface CredentialsHandler extends EventHandler {

    /**
     * Called with each CredentialsPacket whose accept() reaches this handler.
     */
    void handle(CredentialsPacket event);
}
