/*
 * Hands a domain's new IP access rules to its IPAccessRulesListener handlers. fire walks the
 * handlers, and accept casts each one to that listener and calls onIPAccessRulesUpdated.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** The IP access rules changed. */
public class IPAccessRulesUpdatedEvent extends Event {

    private final IPAccessRule[] rules;

    public IPAccessRulesUpdatedEvent(EventContext context, IPAccessRule[] rules) {
        super(context);
        this.rules = rules;
    }

    /**
     * Returns the same array the constructor received, so a handler that changes its elements
     * changes what later handlers see.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    public String getDomainName() {
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((IPAccessRulesListener) handler).onIPAccessRulesUpdated(this);
    }
}
