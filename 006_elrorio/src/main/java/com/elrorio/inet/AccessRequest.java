/*
 * Reacts to the two callbacks of a data transfer by firing account-level events and sending a
 * numeric reply on the session. dataTransferred fires a size event for each chunk and then runs a
 * commit check, turning a permission refusal into an unchecked SecurityException.
 * transferCompleted picks one reply code from the sink's state and the error, then always fires a
 * quota event. All four collaborators are fixed at construction and shared by every event the
 * instance fires.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileLinkEvent;
import com.elrorio.inet.vfs.QuotaEvent;
import com.elrorio.inet.vfs.TransferCommitEvent;
import com.elrorio.inet.vfs.TransferSizeEvent;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class AccessRequest extends AbstractEventHandler implements TransferListener {

    /**
     * Session that events are attached to and that reply codes are reported on.
     */
    private final Session connection;
    private final Account account;
    private final FileEntry fileSystem;
    private final DataSink transferStatus;

    /**
     * Each argument is checked with Assert.notNull before it is stored.
     */
    public AccessRequest(Session connection, Account account, FileEntry fileSystem,
        DataSink transferStatus) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        Assert.notNull(transferStatus);
        this.transferStatus = transferStatus;
    }

    public void dataTransferred(TransferStrategy strategy, long len, long offset) {
        // The chunk length goes into the size event with a fixed true flag, before the commit
        // check, so the size is recorded even when the commit is then refused.
        new TransferSizeEvent(connection, account, fileSystem, len, true).fire();
        // The offset, not the chunk length, is what the commit check receives.
        commitTransfer(offset);
    }

    public void transferCompleted(TransferStrategy strategy, long len, Throwable error) {
        // Abort status is tested before the error, so an aborted transfer that also failed still
        // gets 426 rather than 451.
        if (transferStatus.isAborted()) {
            new FileLinkEvent(connection, account, fileSystem).fire();
            reportErrorCode(connection, 426);
        } else if (error != null) {
            reportErrorCode(connection, 451);
        } else {
            // A clean finish reports 226 when the sink closes the connection and 250 otherwise.
            int resultCode = transferStatus.closesConnection() ? 226 : 250;
            reportErrorCode(connection, resultCode);
        }

        // The success flag depends only on error, so an aborted transfer with no error still
        // passes true here.
        new QuotaEvent(connection, account, fileSystem, len, error == null).fire();
    }

    private void commitTransfer(long len) {
        try {
            new TransferCommitEvent(connection, account, fileSystem, len).check();
        } catch (PermissionException e) {
            // The PermissionException is not attached as a cause, so its message and stack are
            // lost to callers.
            throw new SecurityException();
        }
    }
}
