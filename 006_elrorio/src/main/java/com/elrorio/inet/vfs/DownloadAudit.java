/*
 * An event carrying the account and the file that was opened for reading; run() delegates to the
 * inherited iterateHandlers, and accept hands the event to a handler's downloadStarted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Told when a file has been opened for reading over a session.
 */
public class DownloadAudit extends Event {

    private final Account account;
    private final FileEntry file;

    public DownloadAudit(EventContext context, Account account, FileEntry file) {
        super(context);
        this.account = account;
        this.file = file;
    }

    public Account getAccount() {
        return account;
    }

    public FileEntry getFile() {
        return file;
    }

    public void run() {
        iterateHandlers();
    }

    /**
     * The cast is unchecked, so a handler that is not a DownloadAudit.Handler raises
     * ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).downloadStarted(this);
    }

    public interface Handler extends EventHandler {
        void downloadStarted(DownloadAudit event);
    }
}
