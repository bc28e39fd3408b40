package com.elrorio.inet.mft.security;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/** Asks a domain's IP access controller for its rules, in order. */
public class AccessRulesReader extends Event {

    /**
     * Null until a handler answers through setRules.
     */
    private IPAccessRule[] rules;

    public AccessRulesReader(EventContext domain) {
        super(domain);
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    /**
     * Setting the rules is what marks the event handled; a handler that answers must call this, or
     * execute throws.
     */
    public void setRules(IPAccessRule[] rules) {
        this.rules = rules;
        setHandled();
    }

    /** HandleException when the domain has no IP access controller. */
    public AccessRulesReader execute() throws HandleException {
        // Once all handlers have run, assertHandled raises HandleException if none of them set the
        // rules.
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AccountStoreListener) handler).onAccountStoreChanged(this);
    }
}
