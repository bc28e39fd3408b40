/*
 * Notifies ManagerListener handlers that a management client at the given host disconnected.
 * accept routes the event to handleManagerDisconnected.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A management client disconnected. */
public class ManagerDisconnectedEvent extends Event {

    private final String host;

    public ManagerDisconnectedEvent(EventContext context, String host) {
        super(context);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public String getDomainName() {
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * This uses the same listener interface as the connect event; only the callback method
     * differs.
     */
    protected void accept(EventHandler handler) {
        ((ManagerListener) handler).handleManagerDisconnected(this);
    }
}
