package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Told in a session when the client aborted an upload to the file. */
public class TransferAbortedEvent extends TransferEvent {

    public TransferAbortedEvent(EventContext context, Account account, FileEntry file) {
        super(context, account, file, false);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).uploadAborted(this);
    }

    public interface Handler extends EventHandler {
        void uploadAborted(TransferAbortedEvent event);
    }
}
