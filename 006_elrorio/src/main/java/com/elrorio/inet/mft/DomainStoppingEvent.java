package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/** Fired in a domain after an account template was stored (the template service saves its settings). */
public class DomainStoppingEvent extends Event {

    public DomainStoppingEvent(MftDomain domain) {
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
     * Handlers bound for this event must implement DomainStoppingListener, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((DomainStoppingListener) handler).onDomainStopping(this);
    }
}
