/*
 * LogoutEvent.accept() casts each handler to this and calls onLogout.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Receives LogoutEvent. */
public interface LogoutHandler extends EventHandler {

    void onLogout(LogoutEvent event);
}
