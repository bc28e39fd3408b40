package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account write to the file?
 */
public class WritableFileRequest extends FilePermissionCheck {

    public WritableFileRequest(EventContext context, Account account, FileEntry file) {
        super(context, account, file, null);
    }

    protected void accept(EventHandler handler) {
        ((WritableFileRequestHandler) handler).handle(this);
    }
}
