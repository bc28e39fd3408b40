package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Told in a session when the client aborted a download of the file. */
public class FileLinkEvent extends TransferEvent {

    public FileLinkEvent(EventContext context, Account account, FileEntry file) {
        super(context, account, file, false);
    }

    protected void accept(EventHandler handler) {
        ((FileLinkHandler) handler).process(this);
    }
}
