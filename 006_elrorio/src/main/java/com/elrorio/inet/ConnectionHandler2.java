package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Told when a service opens a session, to bind its handlers into it.
 */
public interface ConnectionHandler2 extends EventHandler {

    /**
     * Called once per new session so its handlers get bound there.
     */
    void handle(RequestEvent event);
}
