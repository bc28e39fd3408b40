package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks, in a session (then in the domain), whether an account may do an operation on a file; the access
 * permissions, quotas and limits deny it. The target is what the operation goes to (a size, another file).
 */
public abstract class FilePermissionCheck extends PermissionRequest {

    private final Account account;
    private final FileEntry file;
    private final Object target;

    protected FilePermissionCheck(EventContext context, Account account, FileEntry file, Object target) {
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

    public Object getTarget() {
        return target;
    }

    /** The size the operation has reached, when the target is one (else 0). */
    public long getSize() {
        return target instanceof Long ? ((Long) target).longValue() : 0;
    }

    /** PermissionException when a handler denies it. */
    public void check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
    }
}
