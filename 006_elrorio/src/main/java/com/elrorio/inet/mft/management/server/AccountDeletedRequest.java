/*
 * Event that carries the domain being deleted to every registered Handler. execute runs the
 * handlers and returns the event itself, so the call can be chained.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired by DomainManager when a domain is deleted: the domain-wide bookkeeping (AccountQuotaManager) drops what it kept for it.
 */
public class AccountDeletedRequest extends Event {

    private final MftDomain domain;

    /**
     * A null domain is refused by Assert.notNull before any handler can see it.
     */
    public AccountDeletedRequest(EventContext context, MftDomain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public AccountDeletedRequest execute() {
        iterateHandlers();
        return this;
    }

    /**
     * A registered handler that is not a Handler fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).onAccountDeletedRequest(this);
    }

    public interface Handler extends EventHandler {
        void onAccountDeletedRequest(AccountDeletedRequest event);
    }
}
