/*
 * Reports a blocked IP address to the IPBlockedListener handlers of its domain. fire walks the
 * handlers, and accept casts each one to that listener and calls onIPBlocked.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An IP address was blocked (too many failed logins). */
public class IPBlockedEvent extends Event {

    private final String IP;

    public IPBlockedEvent(EventContext context, String IP) {
        super(context);
        this.IP = IP;
    }

    public String getIP() {
        return IP;
    }

    /** The domain the address was blocked in. */
    public com.elrorio.inet.mft.common.MftDomain getDomain() {
        // Throws ClassCastException if the event was built with a context that is not an
        // MftDomain; getDomainName below needs no cast.
        return (com.elrorio.inet.mft.common.MftDomain) getContext();
    }

    public String getDomainName() {
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((IPBlockedListener) handler).onIPBlocked(this);
    }
}
