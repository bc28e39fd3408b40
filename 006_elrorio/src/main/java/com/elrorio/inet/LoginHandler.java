package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Receives the login results of a session (LoginResultEvent). */
public interface LoginHandler extends EventHandler {

    /**
     * Called once per decided login attempt, successful or not.
     */
    void handle(LoginResultEvent event);
}
