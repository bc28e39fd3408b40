/*
 * Binds itself to each new session for QuotaEvent and TransferLengthEvent and turns them into
 * FileDownloadEvent and FileUploadEvent fired on the domain. Each event is stamped with the
 * connection's addresses and ports and the account's login.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.QuotaEvent;
import com.elrorio.inet.vfs.QuotaHandler;
import com.elrorio.inet.vfs.TransferLengthEvent;
import com.elrorio.inet.vfs.TransferLengthHandler;
import com.elrorio.util.Assert;

/**
 * Tells the domain about the downloads and uploads a session finished (an open file read from is closed:
 * QuotaEvent; written to: TransferLengthEvent). Their flag (isDenied) is the success the stream reports.
 */
public class TransferEventHandler implements ConnectionHandler2, QuotaHandler, TransferLengthHandler {

    private final MftDomain server;

    public TransferEventHandler(MftDomain server) {
        Assert.notNull(server);
        this.server = server;
    }

    /**
     * One object serves both event classes for the session.
     */
    public void handle(RequestEvent event) {
        Session s = event.getSession();
        s.bind(QuotaEvent.class, this);
        s.bind(TransferLengthEvent.class, this);
    }

    /**
     * The quota value becomes the download's byte count, and the node's name, path and toString
     * become its name, path and local path.
     */
    public void process(QuotaEvent event) {
        Connection c = ((Session) event.getContext()).getConnection();
        FileEntry file = event.getNode();
        new FileDownloadEvent(server, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(), c.getRemotePort(),
                login(event.getAccount()), file.getName(), file.getPath(), file.toString(), event.getQuota(), event.isDenied()).fire();
    }

    /**
     * The transfer length becomes the upload's byte count; like the download case, this casts the
     * context to Session first.
     */
    public void process(TransferLengthEvent event) {
        Connection c = ((Session) event.getContext()).getConnection();
        FileEntry file = event.getNode();
        new FileUploadEvent(server, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(), c.getRemotePort(),
                login(event.getAccount()), file.getName(), file.getPath(), file.toString(), event.getLength(), event.isDenied()).fire();
    }

    /**
     * A session with no account yields a null user name rather than an exception.
     */
    private static String login(Account account) {
        return account != null ? account.getLogin() : null;
    }
}
