/*
 * Announces a destroyed domain to DomainListener handlers. The domain is kept as a field because
 * the event's context is the enclosing one, not the domain itself.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in the enclosing context when a domain is destroyed.
 */
public class DomainDestroyedEvent extends Event {

    private final MftDomain domain;

    public DomainDestroyedEvent(EventContext context, MftDomain domain) {
        super(context);
        // Checked before storing, so getDomain hands handlers the non-null domain given here.
        Assert.notNull(domain);
        this.domain = domain;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DomainListener) handler).handle(this);
    }
}
