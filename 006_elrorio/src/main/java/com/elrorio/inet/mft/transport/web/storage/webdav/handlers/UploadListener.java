package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.TransferStrategy;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.TransferAbortedEvent;
import com.elrorio.inet.vfs.TransferOffsetEvent;
import com.elrorio.util.Assert;

/**
 * Follows a WebDAV upload (PUT) to the server: each block written is told to the domain (TransferOffsetEvent:
 * upload quotas, statistics), a failed upload too (TransferAbortedEvent); the total and the error are kept for
 * the handler (the http file manager's UploadListener without its progress page).
 */
public class UploadListener implements TransferListener {

    private final Session session;
    private final Account account;
    private final FileEntry file;
    private long totalBytes;
    private Throwable error;

    public UploadListener(Session session, Account account, FileEntry file) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /** null when the upload succeeded. */
    public Throwable getError() {
        return error;
    }

    /**
     * Each block fires one TransferOffsetEvent with that block's size; the running total is only
     * stored for the handler.
     */
    public void dataTransferred(TransferStrategy strategy, long bytes, long totalBytes) {
        new TransferOffsetEvent(session, account, file, bytes, true).fire();
        this.totalBytes = totalBytes;
    }

    /**
     * The final total replaces whatever dataTransferred stored last. Only a non-null error fires
     * TransferAbortedEvent and is kept for getError.
     */
    public void transferCompleted(TransferStrategy strategy, long totalBytes, Throwable error) {
        this.totalBytes = totalBytes;
        this.error = error;
        if (error != null) {
            new TransferAbortedEvent(session, account, file).fire();
        }
    }
}
