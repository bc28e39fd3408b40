package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * May the account go on downloading the file, having read the given number of bytes of it? Quota handlers
 * deny it.
 */
public class TransferCommitEvent extends FilePermissionCheck {

    public TransferCommitEvent(EventContext context, Account account, FileEntry file, long size) {
        super(context, account, file, new Long(size));
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).process(this);
    }

    public interface Handler extends EventHandler {
        void process(TransferCommitEvent check);
    }
}
