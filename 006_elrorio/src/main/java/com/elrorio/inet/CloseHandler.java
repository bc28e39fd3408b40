package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Told when the peer has sent the SSH disconnect message.
 */
public interface CloseHandler extends EventHandler {

    /**
     * Called through CloseEvent.accept with the received disconnect message.
     */
    void handleClose(CloseEvent event);
}
