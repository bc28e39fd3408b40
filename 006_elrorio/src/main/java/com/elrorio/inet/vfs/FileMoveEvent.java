package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account list the directory (FTP LIST/NLST/MLSD, a web or WebDAV listing), or, with a target,
 * move the file there?
 */
public class FileMoveEvent extends FilePermissionCheck {

    public FileMoveEvent(EventContext context, Account account, FileEntry file) {
        super(context, account, file, null);
    }

    public FileMoveEvent(EventContext context, Account account, FileEntry file, FileEntry target) {
        super(context, account, file, target);
    }

    protected void accept(EventHandler handler) {
        ((FileMoveHandler) handler).process(this);
    }
}
