package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/** Puts a rule first in a domain's IP access rules, unless it is there already (e.g. to block an address). */
public class AddIPAccessRuleOperation extends Event {

    private final IPAccessRule rule;

    public AddIPAccessRuleOperation(EventContext domain, IPAccessRule rule) {
        super(domain);
        // A null rule is rejected here, at construction, before any handler sees it.
        Assert.notNull(rule);
        this.rule = rule;
    }

    public IPAccessRule getRule() {
        return rule;
    }

    /** HandleException when the domain has no IP access controller. */
    public AddIPAccessRuleOperation execute() throws HandleException {
        // The handled flag is checked only after every handler has run; HandleException follows if
        // none set it.
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SecurityEventListener) handler).onSecurityEvent(this);
    }
}
