/*
 * Binds itself to each new session for delete audits, DirectoryDeleteEvent2 events and rename
 * notifications, and turns each one into an event fired on the MftDomain. Each of those events is
 * stamped with the local and remote address and port of the session's connection, plus the
 * account's login, or null when there is no account. For files and directories, the entry's name,
 * path and toString are passed as name, path and local path.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DeleteAudit;
import com.elrorio.inet.vfs.DirectoryDeleteEvent2;
import com.elrorio.inet.vfs.DirectoryDeleteHandler;
import com.elrorio.inet.vfs.FileAttributeHandler;
import com.elrorio.inet.vfs.FileRenameHandler;
import com.elrorio.inet.vfs.RenameNotification;
import com.elrorio.util.Assert;

/**
 * Tells the domain about the files and directories a session deleted, created or renamed
 * (the domain's audit log and workflow triggers listen there).
 */
public class FileEventHandler implements ConnectionHandler2, FileAttributeHandler, DirectoryDeleteHandler, FileRenameHandler {

    private final MftDomain server;

    public FileEventHandler(MftDomain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(RequestEvent event) {
        Session s = event.getSession();
        s.bind(DeleteAudit.class, this);
        s.bind(DirectoryDeleteEvent2.class, this);
        s.bind(RenameNotification.class, this);
    }

    public void process(DeleteAudit event) {
        // The context is cast to Session, and its connection supplies the four end-point values.
        Connection c = ((Session) event.getContext()).getConnection();
        // isDirectory picks the event class: a deleted directory fires DirectoryDeleteEvent and
        // anything else fires FileDeleteEvent, with the same arguments.
        if (event.isDirectory()) {
            new DirectoryDeleteEvent(server, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(), c.getRemotePort(),
                    login(event.getAccount()), event.getFile().getName(), event.getFile().getPath(), event.getFile().toString(),
                    event.isSuccess()).fire();
        } else {
            new FileDeleteEvent(server, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(), c.getRemotePort(),
                    login(event.getAccount()), event.getFile().getName(), event.getFile().getPath(), event.getFile().toString(),
                    event.isSuccess()).fire();
        }
    }

    /**
     * A DirectoryDeleteEvent2 is reported as a DirectoryCreateEvent, built from the same file
     * fields as a delete audit.
     */
    public void process(DirectoryDeleteEvent2 event) {
        Connection c = ((Session) event.getContext()).getConnection();
        new DirectoryCreateEvent(server, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(), c.getRemotePort(),
                login(event.getAccount()), event.getFile().getName(), event.getFile().getPath(), event.getFile().toString(),
                event.isSuccess()).fire();
    }

    /**
     * Only the source and target paths are passed, and they become the rename event's old and new
     * names.
     */
    public void process(RenameNotification event) {
        Connection c = ((Session) event.getContext()).getConnection();
        new FileRenameEvent(server, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(), c.getRemotePort(),
                login(event.getAccount()), event.getSource().getPath(), event.getTarget().getPath(), event.isSuccess()).fire();
    }

    /**
     * A null account gives a null login, so events from a session with no signed-in account still
     * fire.
     */
    private static String login(Account account) {
        return account != null ? account.getLogin() : null;
    }
}
