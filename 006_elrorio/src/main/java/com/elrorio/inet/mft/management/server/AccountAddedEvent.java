package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired by DomainManager once a domain is loaded or created with its services: the domain-wide bookkeeping (AccountQuotaManager) sets itself up for it.
 */
public class AccountAddedEvent extends Event {

    private final MftDomain domain;

    public AccountAddedEvent(EventContext context, MftDomain domain) {
        super(context);
        // A domain is required.
        Assert.notNull(domain);
        this.domain = domain;
    }

    public MftDomain getDomain() {
        return domain;
    }

    /**
     * Runs every registered handler in turn and returns this event for chaining.
     */
    public AccountAddedEvent execute() {
        iterateHandlers();
        return this;
    }

    /**
     * Handlers offered this event must implement AccountAddedEvent.Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).onAccountAdded(this);
    }

    public interface Handler extends EventHandler {
        void onAccountAdded(AccountAddedEvent event);
    }
}
