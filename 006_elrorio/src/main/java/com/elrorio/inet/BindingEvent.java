package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ResourceCommand.
 */
public interface BindingEvent extends EventHandler {

    void onResourceCommand(ResourceCommand event);
}
