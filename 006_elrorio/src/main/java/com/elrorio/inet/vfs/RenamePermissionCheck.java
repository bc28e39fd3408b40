package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account rename the file (the target is the new entry)?
 */
public class RenamePermissionCheck extends FilePermissionCheck {

    public RenamePermissionCheck(EventContext context, Account account, FileEntry from, FileEntry to) {
        super(context, account, from, to);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(RenamePermissionCheck check);
    }
}
