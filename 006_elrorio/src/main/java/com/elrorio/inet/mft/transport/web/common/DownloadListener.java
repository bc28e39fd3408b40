package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.TransferStrategy;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.TransferSizeEvent;
import com.elrorio.util.Assert;

/**
 * Follows a download from the server to a web client (the download counterpart of UploadListener): each
 * block read is told to the domain (TransferSizeEvent: download quotas, statistics); the total and the error
 * are kept for the handler's audit events.
 */
public class DownloadListener implements TransferListener {

    private final Session session;
    private final Account account;
    private final FileEntry file;
    private long totalBytes;
    private Throwable error;

    /**
     * All three are required; the asserts reject null before any event can be fired with them.
     */
    public DownloadListener(Session session, Account account, FileEntry file) {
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

    /** null when the download succeeded. */
    public Throwable getError() {
        return error;
    }

    public void dataTransferred(TransferStrategy strategy, long bytes, long totalBytes) {
        // Fires one TransferSizeEvent per block, carrying that block's byte count, so the domain
        // sees every block as it passes.
        new TransferSizeEvent(session, account, file, bytes, true).fire();
        this.totalBytes = totalBytes;
    }

    public void transferCompleted(TransferStrategy strategy, long totalBytes, Throwable error) {
        // Replaces the last reported total with the final one. error stays null on success, which
        // getError's contract relies on.
        this.totalBytes = totalBytes;
        this.error = error;
    }
}
