/*
 * Asks whether an account may delete a file, optionally with a target object passed through to
 * FilePermissionCheck; accept casts each handler to FileReadHandler and calls its process method.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account delete the file or directory?
 */
public class DeletePermissionCheck extends FilePermissionCheck {

    public DeletePermissionCheck(EventContext context, Account account, FileEntry file) {
        super(context, account, file, null);
    }

    public DeletePermissionCheck(EventContext context, Account account, FileEntry file, Object target) {
        super(context, account, file, target);
    }

    protected void accept(EventHandler handler) {
        ((FileReadHandler) handler).process(this);
    }
}
