package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account upload into the file? In the domain it carries the number of uploads the session made before.
 */
public class UploadPermissionCheck extends FilePermissionCheck {

    public UploadPermissionCheck(EventContext context, Account account, FileEntry file) {
        this(context, account, file, 0);
    }

    public UploadPermissionCheck(EventContext context, Account account, FileEntry file, long count) {
        super(context, account, file, new Long(count));
    }

    /** The number of uploads the session made before this one (the session's FileTransferPermissionHandler passes
     *  it on to the domain, where the per-session limit checks it). */
    public int getCount() {
        return (int) getSize();
    }

    protected void accept(EventHandler handler) {
        ((AccessCheckHandler) handler).handle(this);
    }
}
