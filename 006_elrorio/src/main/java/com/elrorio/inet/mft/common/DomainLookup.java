package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Looks up a domain by name among the domains bound in the context; the domain is null when there is none.
 */
public class DomainLookup extends Event {

    private final String name;

    /**
     * Stays null unless a handler calls setDomain, so callers must check it.
     */
    private MftDomain domain;

    public DomainLookup(EventContext context, String name) {
        super(context);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public void setDomain(MftDomain domain) {
        this.domain = domain;
        // Marks the lookup answered whenever a domain is given, even a null one.
        setHandled();
    }

    public DomainLookup lookup() {
        iterateHandlers();
        return this;
    }

    /**
     * fire, execute and load are synonyms of lookup; each call dispatches again.
     */
    public DomainLookup fire() {
        return lookup();
    }

    public DomainLookup execute() {
        return lookup();
    }

    public DomainLookup load() {
        return lookup();
    }

    protected void accept(EventHandler handler) {
        ((LookupHandler) handler).dispatch(this);
    }
}
