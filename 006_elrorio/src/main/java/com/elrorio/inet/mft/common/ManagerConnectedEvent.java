/*
 * Notifies ManagerListener handlers that a management client at the given host connected. accept
 * routes the event to handleManagerConnected.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A management client connected. */
public class ManagerConnectedEvent extends Event {

    private final String host;

    public ManagerConnectedEvent(EventContext context, String host) {
        super(context);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public String getDomainName() {
        // Taken from the event context, so it names whichever context the event was created in.
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ManagerListener) handler).handleManagerConnected(this);
    }
}
