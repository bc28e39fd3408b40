/*
 * Tells DomainStartable handlers that a domain started. The domain is itself the event context, so
 * no separate field holds it.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a domain when it is started.
 */
public class DomainStartedEvent extends Event {

    public DomainStartedEvent(MftDomain domain) {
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
        ((DomainStartable) handler).handle(this);
    }
}
