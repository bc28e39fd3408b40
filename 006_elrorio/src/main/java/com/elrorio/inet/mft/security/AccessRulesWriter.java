/*
 * A request event that passes a full replacement rule list to the domain's bound handler through
 * handleRulesUpdate. execute then requires that a handler marked it handled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/** Replaces the rules of a domain's IP access controller. */
public class AccessRulesWriter extends Event {

    /**
     * Kept as given, not copied, so the caller's later changes to the array remain visible to
     * handlers. The order is the order of the rules.
     */
    private final IPAccessRule[] rules;

    public AccessRulesWriter(EventContext domain, IPAccessRule[] rules) {
        super(domain);
        // A null array is rejected when the request is built; an empty array is accepted.
        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    /** HandleException when the domain has no IP access controller. */
    public AccessRulesWriter execute() throws HandleException {
        // assertHandled after the handlers turns a request that no handler marked handled into
        // HandleException.
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handleRulesUpdate(this);
    }

    public interface Handler extends EventHandler {
        void handleRulesUpdate(AccessRulesWriter event);
    }
}
