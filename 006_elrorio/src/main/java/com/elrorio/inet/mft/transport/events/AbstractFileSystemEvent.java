/*
 * Adds a user name to the end points of a transport event; subclasses pass it through unchanged.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;

/** A transport event of a signed-in user's session. */
public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {

    /**
     * May be null: the transport handlers pass null when the session has no account.
     */
    private final String username;

    protected AbstractFileSystemEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort, String username) {
        super(context, serverIP, serverPort, clientIP, clientPort);
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
