/*
 * Reports progress and outcome for the transfer of one stored file. Each progress call fires a
 * TransferOffsetEvent and then checks a WriteEvent for the bytes written, turning a refused
 * permission into a SecurityException. Completion sends a reply code chosen from the transfer
 * state, then always fires a TransferLengthEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.TransferAbortedEvent;
import com.elrorio.inet.vfs.TransferLengthEvent;
import com.elrorio.inet.vfs.TransferOffsetEvent;
import com.elrorio.inet.vfs.WriteEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class TransferCompletionListener extends AbstractEventHandler implements TransferListener {
    private final Session session;
    private final Account account;
    private final FileEntry store;
    private final DataSink transfer;
    private final boolean reportPath;

    public TransferCompletionListener(Session session, Account account, FileEntry store, DataSink transfer, boolean reportPath) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(store);
        this.store = store;
        Assert.notNull(transfer);
        this.transfer = transfer;
        this.reportPath = reportPath;
    }

    public void dataTransferred(TransferStrategy transfer, long totalBytes, long bytesWritten) {
        // The offset event fires before the permission check, so listeners see progress even when
        // the check then throws.
        new TransferOffsetEvent(session, account, store, totalBytes, true).fire();
        recordBytes(bytesWritten);
    }

    public void transferCompleted(TransferStrategy transfer, long totalBytes, Throwable cause) {
        // Abort is tested before cause, so an aborted transfer reports 426 even when a cause is
        // present.
        if (this.transfer.isAborted()) {
            new TransferAbortedEvent(session, account, store).fire();
            reportErrorCode(session, 426);
        } else if (cause != null) {
            reportErrorCode(session, 451);
        } else {
            // With no cause, the code is 226 when the sink closes the connection and 250
            // otherwise; reportPath adds the stored path to the reply.
            int code = this.transfer.closesConnection() ? 226 : 250;
            if (reportPath) {
                reportError(session, code, store.getPath());
            } else {
                reportErrorCode(session, code);
            }
        }
        // Fired on every path; its flag is cause == null, so an abort without a cause passes true.
        new TransferLengthEvent(session, account, store, totalBytes, cause == null).fire();
    }

    private void recordBytes(long bytesWritten) {
        try {
            new WriteEvent(session, account, store, bytesWritten).check();
        } catch (PermissionException e) {
            // The PermissionException is replaced by a SecurityException with no message or cause.
            throw new SecurityException();
        }
    }
}
