/*
 * Carries a change of working directory with its account, the directory left, the directory
 * entered and whether the change succeeded, all fixed when built. fire runs the handlers, and
 * accept casts each handler to the nested Handler interface and calls its process method with this
 * event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Told in a session once its working directory changed (FTP CWD/CDUP): from which directory to which.
 */
public class DirectoryChangedEvent extends Event {

    private final Account account;
    private final FileEntry source;
    private final FileEntry target;
    private final boolean success;

    public DirectoryChangedEvent(EventContext context, Account account, FileEntry source, FileEntry target, boolean success) {
        super(context);
        this.account = account;
        this.source = source;
        this.target = target;
        this.success = success;
    }

    public Account getAccount() {
        return account;
    }

    public FileEntry getSource() {
        return source;
    }

    public FileEntry getTarget() {
        return target;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns nothing, so handlers can only observe the change.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).process(this);
    }

    public interface Handler extends EventHandler {
        void process(DirectoryChangedEvent event);
    }
}
