package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account open the file?
 */
public class FileAccessRequest extends FilePermissionCheck {

    public FileAccessRequest(EventContext context, Account account, FileEntry file) {
        super(context, account, file, null);
    }

    protected void accept(EventHandler handler) {
        ((AccessRequestHandler) handler).denyFileAccess(this);
    }
}
