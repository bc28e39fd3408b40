/*
 * Builds a list of domains by double dispatch. load iterates the handlers, and accept casts each
 * one to Visitable and passes it this catalog. The Visitable can then call visit back to add a
 * domain. Call load before getDomains, or the array is empty.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the domains of the server: every domain bound in the context lets it visit it.
 */
public class DomainCatalog extends Event implements DomainVisitor {

    /**
     * Unlike ComponentCollector, nothing is checked for duplicates, so a domain visited twice
     * appears twice.
     */
    private final List domains = new ArrayList();

    public DomainCatalog(EventContext context) {
        super(context);
    }

    public DomainCatalog load() {
        iterateHandlers();
        return this;
    }

    public void visit(MftDomain domain) {
        domains.add(domain);
    }

    public MftDomain[] getDomains() {
        return (MftDomain[]) domains.toArray(new MftDomain[domains.size()]);
    }

    protected void accept(EventHandler handler) {
        ((Visitable) handler).accept(this);
    }
}
