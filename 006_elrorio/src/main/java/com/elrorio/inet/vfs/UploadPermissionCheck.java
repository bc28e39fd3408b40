package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account upload into the file (with the bytes it uploaded so far)?
 */
public class UploadPermissionCheck extends FilePermissionCheck {

    public UploadPermissionCheck(EventContext context, Account account, FileEntry file) {
        this(context, account, file, 0);
    }

    public UploadPermissionCheck(EventContext context, Account account, FileEntry file, long size) {
        super(context, account, file, new Long(size));
    }

    protected void accept(EventHandler handler) {
        ((AccessCheckHandler) handler).handle(this);
    }
}
