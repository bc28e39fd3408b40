/*
 * Carries the outcome of a delete: the account, the file, whether it was a directory and whether
 * the delete succeeded, all fixed at construction. publish runs the handlers, and accept casts
 * each one to FileAttributeHandler and calls its process method with this event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Told after a file or directory has been deleted over a session.
 */
public class DeleteAudit extends Event {

    private final Account account;
    private final FileEntry file;
    private final boolean directory;
    private final boolean success;

    public DeleteAudit(EventContext context, Account account, FileEntry file, boolean directory, boolean success) {
        super(context);
        this.account = account;
        this.file = file;
        this.directory = directory;
        this.success = success;
    }

    public Account getAccount() {
        return account;
    }

    public FileEntry getFile() {
        return file;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSuccess() {
        return success;
    }

    public void publish() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((FileAttributeHandler) handler).process(this);
    }
}
