package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;

/**
 * An event fired in a domain, told to the handlers bound there.
 */
public abstract class AbstractDomainEvent extends Event {

    /** switch the obfuscated callers read; takes no part in dispatching */
    public static int flags;

    protected AbstractDomainEvent(MftDomain domain) {
        super(domain);
    }

    public MftDomain getDomain() {
        // The cast holds because the constructor takes only an MftDomain.
        return (MftDomain) context;
    }

    public void fire() {
        // Not asserted: a domain event no one handles is no error.
        iterateHandlers();
    }
}
