/*
 * Reports the outcome of one failover synchronization to FailoverSynchronizationListener handlers.
 * The domain passed in becomes the event context.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/** Fired in each domain after a failover synchronization ran (FailoverSyncTaskRunner): whether it succeeded. */
public class FailoverSynchronizationEvent extends Event {

    /**
     * True when the synchronization succeeded; the message carries the accompanying text.
     */
    private final boolean success;
    /**
     * Free text stored as given. The constructor does not check it, so it may be null.
     */
    private final String message;

    public FailoverSynchronizationEvent(MftDomain domain, boolean success, String message) {
        super(domain);
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((FailoverSynchronizationListener) handler).handleFailoverSynchronization(this);
    }
}
