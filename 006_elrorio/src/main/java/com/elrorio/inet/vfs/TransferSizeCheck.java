package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account go on writing the file, with the bytes it wrote into it so far (a file's upload size limit)?
 */
public class TransferSizeCheck extends FilePermissionCheck {

    public TransferSizeCheck(EventContext context, Account account, FileEntry file, long size) {
        super(context, account, file, new Long(size));
    }

    protected void accept(EventHandler handler) {
        ((TransferSizeCheckHandler) handler).handle(this);
    }
}
