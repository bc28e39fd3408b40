/*
 * Carries an account, a file and a success flag, all fixed when built, to handlers: fire runs
 * them, and accept casts each one to DirectoryDeleteHandler and calls its process method with this
 * event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Told after a directory has been created over a session.
 */
public class DirectoryDeleteEvent2 extends Event {

    private final Account account;
    private final FileEntry file;
    /**
     * Set by whoever builds the event; the event itself checks nothing about the file.
     */
    private final boolean success;

    public DirectoryDeleteEvent2(EventContext context, Account account, FileEntry file, boolean success) {
        super(context);
        this.account = account;
        this.file = file;
        this.success = success;
    }

    public Account getAccount() {
        return account;
    }

    public FileEntry getFile() {
        return file;
    }

    public boolean isSuccess() {
        return success;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryDeleteHandler) handler).process(this);
    }
}
