package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether an account may go on writing a file, at a given number of bytes; quota handlers deny it.
 */
public class ServiceContext extends PermissionRequest {

    private final Account account;
    private final FileEntry file;
    private final long target;

    public ServiceContext(EventContext context, Account account, FileEntry file, long target) {
        super(context);
        this.account = account;
        this.file = file;
        this.target = target;
    }

    public Account getAccount() {
        return account;
    }

    public FileEntry getFile() {
        return file;
    }

    /** The number of bytes the transfer has reached. */
    public long getTarget() {
        return target;
    }

    /** PermissionException when a handler denies it. */
    public void check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
    }

    protected void accept(EventHandler handler) {
        ((ServiceRequestHandler) handler).handle(this);
    }
}
