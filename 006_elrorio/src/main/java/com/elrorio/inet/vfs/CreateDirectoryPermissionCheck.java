/*
 * Asks whether an account may create a directory at the given file, with no target, so getSize of
 * the base check gives 0; accept dispatches each handler through the nested Handler interface.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account create the directory?
 */
public class CreateDirectoryPermissionCheck extends FilePermissionCheck {

    public CreateDirectoryPermissionCheck(EventContext context, Account account, FileEntry file) {
        super(context, account, file, null);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(CreateDirectoryPermissionCheck check);
    }
}
