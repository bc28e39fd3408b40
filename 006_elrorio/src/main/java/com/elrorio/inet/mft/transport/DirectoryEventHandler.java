/*
 * Binds itself to each new session for working-directory changes and turns each one into a
 * DirectoryChangeEvent fired on the domain. Each event is stamped with the local and remote
 * addresses and ports of the session's connection.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.DirectoryChangedEvent;
import com.elrorio.util.Assert;

/**
 * Tells the domain about the working directory changes of a session (the domain's audit log and workflow
 * triggers listen there).
 */
public class DirectoryEventHandler implements ConnectionHandler2, DirectoryChangedEvent.Handler {

    private final MftDomain server;

    public DirectoryEventHandler(MftDomain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(RequestEvent event) {
        Session s = event.getSession();
        s.bind(DirectoryChangedEvent.class, this);
    }

    /**
     * The event's context must be the Session it was raised on, or the cast fails. A missing
     * account gives a null user name, and the event's source and target paths become the old and
     * new path.
     */
    public void process(DirectoryChangedEvent event) {
        Connection c = ((Session) event.getContext()).getConnection();
        new DirectoryChangeEvent(server, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(), c.getRemotePort(),
                event.getAccount() != null ? event.getAccount().getLogin() : null,
                event.getSource().getPath(), event.getTarget().getPath(), event.isSuccess()).fire();
    }
}
