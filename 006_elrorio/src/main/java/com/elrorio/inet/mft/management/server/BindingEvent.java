/*
 * Event that carries a newly created domain to each registered ConfigEventHandler2. execute runs
 * the handlers and returns the event for chaining.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A domain has been created (DomainManager): the server's services bind themselves to it (ConfigEventHandler2). */
public class BindingEvent extends Event {

    private final MftDomain domain;

    /**
     * A null domain is refused by Assert.notNull before any handler can see it.
     */
    public BindingEvent(EventContext context, MftDomain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public BindingEvent execute() {
        iterateHandlers();
        return this;
    }

    /**
     * A registered handler of another type fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConfigEventHandler2) handler).handle(this);
    }
}
