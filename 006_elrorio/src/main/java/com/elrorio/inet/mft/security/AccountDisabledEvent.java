/*
 * Carries a disabled account's user name to the listeners of the domain it was raised in. fire
 * walks the context's registered handlers, and accept casts each one to AccountDisabledListener
 * and calls onAccountDisabled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An account was disabled (too many failed logins). */
public class AccountDisabledEvent extends Event {

    private final String username;

    public AccountDisabledEvent(EventContext context, String username) {
        super(context);
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The domain is the event's context, so this returns that context's name.
     */
    public String getDomainName() {
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((AccountDisabledListener) handler).onAccountDisabled(this);
    }
}
