package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Told after a file or directory has been renamed over a session.
 */
public class RenameNotification extends Event {

    private final Account account;
    private final FileEntry source;
    private final FileEntry target;
    private final boolean success;

    public RenameNotification(EventContext context, Account account, FileEntry source, FileEntry target, boolean success) {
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

    public void publish() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((FileRenameHandler) handler).process(this);
    }
}
