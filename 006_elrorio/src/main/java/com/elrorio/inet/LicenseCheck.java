package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringParameter.
 */
public interface LicenseCheck extends EventHandler {

    /**
     * Called for each StringParameter whose accept() dispatches to this handler.
     */
    void handle(StringParameter event);
}
