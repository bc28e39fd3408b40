package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Told when a session has closed (BindingEvent).
 */
public interface ConnectionListener extends EventHandler {

    /**
     * Called after a session closed; the session no longer serves requests.
     */
    void handle(BindingEvent event);
}
