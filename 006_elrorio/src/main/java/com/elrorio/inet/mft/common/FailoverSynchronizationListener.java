/*
 * Receiver of FailoverSynchronizationEvent. The event's accept invokes
 * handleFailoverSynchronization on each listener it reaches.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/** Receives FailoverSynchronizationEvent. */
public interface FailoverSynchronizationListener extends EventHandler {

    void handleFailoverSynchronization(FailoverSynchronizationEvent event);
}
