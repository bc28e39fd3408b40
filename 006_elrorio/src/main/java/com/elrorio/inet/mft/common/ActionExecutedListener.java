/*
 * Receiver of ActionExecutedEvent, called back through handleActionExecuted when dispatched.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/** Told of ActionExecutedEvent. */
public interface ActionExecutedListener extends EventHandler {

    void handleActionExecuted(ActionExecutedEvent event);
}
