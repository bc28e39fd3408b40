/*
 * Query event that carries a domain to its handlers and collects the quota map a handler hands
 * back through setQuotas. executeQuery runs the handlers and returns the query. After that,
 * getValue yields the map, or a fresh empty HashMap when no handler set one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Map;

/** Asks for the transfer quotas of a domain's accounts, by login (AccountQuotaManager answers). */
public class AccountQuotaQuery extends Event {

    private final MftDomain domain;
    /**
     * Stays null until a handler answers; a later setQuotas call replaces the earlier map.
     */
    private Map quotas;

    public AccountQuotaQuery(EventContext context, MftDomain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public void setQuotas(Map quotas) {
        this.quotas = quotas;
        setHandled();
    }

    /** Empty when nobody keeps quotas. */
    public Map getValue() {
        return quotas == null ? new HashMap() : quotas;
    }

    public AccountQuotaQuery executeQuery() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onAccountQuotaQuery(this);
    }

    public interface Handler extends EventHandler {
        void onAccountQuotaQuery(AccountQuotaQuery query);
    }
}
