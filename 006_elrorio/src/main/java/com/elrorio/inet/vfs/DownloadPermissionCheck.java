package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account download the file (with the bytes it downloaded so far)?
 */
public class DownloadPermissionCheck extends FilePermissionCheck {

    public DownloadPermissionCheck(EventContext context, Account account, FileEntry file) {
        this(context, account, file, 0);
    }

    public DownloadPermissionCheck(EventContext context, Account account, FileEntry file, long size) {
        super(context, account, file, new Long(size));
    }

    protected void accept(EventHandler handler) {
        ((FileCreateHandler) handler).process(this);
    }
}
