/*
 * Tells DomainStoppable handlers that a domain stopped. The domain is itself the event context, so
 * no separate field holds it.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a domain when it is stopped.
 */
public class DomainStoppedEvent extends Event {

    public DomainStoppedEvent(MftDomain domain) {
        super(domain);
    }

    public MftDomain getDomain() {
        // The cast holds because the single constructor passes an MftDomain as the context.
        return (MftDomain) context;
    }

    public String getDomainName() {
        return getDomain().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DomainStoppable) handler).handle(this);
    }
}
