package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account go on reading the file, with the bytes it read from it so far (a file's download size limit)?
 */
public class FileSizeCheck extends FilePermissionCheck {

    public FileSizeCheck(EventContext context, Account account, FileEntry file, long size) {
        super(context, account, file, new Long(size));
    }

    protected void accept(EventHandler handler) {
        ((FileSizeCheckHandler) handler).denyFileAccess(this);
    }
}
