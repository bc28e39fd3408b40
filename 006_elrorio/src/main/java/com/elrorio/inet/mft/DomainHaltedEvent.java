package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/** Fired in a domain after an account template was deleted (the template service saves its settings). */
public class DomainHaltedEvent extends Event {

    public DomainHaltedEvent(MftDomain domain) {
        super(domain);
    }

    public MftDomain getDomain() {
        return (MftDomain) context;
    }

    public void fire() {
        // With no listener bound, firing does nothing.
        iterateHandlers();
    }

    /**
     * Handlers bound for this event must implement DomainHaltedListener, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((DomainHaltedListener) handler).onDomainStopped(this);
    }
}
