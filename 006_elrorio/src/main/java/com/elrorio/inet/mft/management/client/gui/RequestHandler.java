/*
 * Event handler callback that is given a LoginEvent to handle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface RequestHandler extends EventHandler {
    void handle(LoginEvent loginEvent);
}
