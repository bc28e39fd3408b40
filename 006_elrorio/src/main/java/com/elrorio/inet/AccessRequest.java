package com.elrorio.inet;

import com.elrorio.inet.s.TransferListener;
import com.elrorio.inet.s.TransferStrategy;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileLinkEvent;
import com.elrorio.inet.vfs.QuotaEvent;
import com.elrorio.inet.vfs.TransferCommitEvent;
import com.elrorio.inet.vfs.TransferSizeEvent;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class AccessRequest extends AbstractEventHandler {

    private final Session connection;
    private final Account account;
    private final VirtualFileSystem fileSystem;
    private final DataSink transferStatus;

    public AccessRequest(Session connection, Account account, VirtualFileSystem fileSystem,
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
        new TransferSizeEvent(connection, account, fileSystem, len, true).fire();
        commitTransfer(offset);
    }

    public void transferCompleted(TransferStrategy strategy, long len, Throwable error) {
        if (transferStatus.isAborted()) {
            new FileLinkEvent(connection, account, fileSystem).fire();
            reportErrorCode(connection, 426);
        } else if (error != null) {
            reportErrorCode(connection, 451);
        } else {
            int resultCode = transferStatus.closesDataConnection() ? 226 : 250;
            reportErrorCode(connection, resultCode);
        }

        new QuotaEvent(connection, account, fileSystem, len, error == null).fire();
    }

    private void commitTransfer(long len) {
        try {
            new TransferCommitEvent(connection, account, fileSystem, len).checkPermission();
        } catch (PermissionException e) {
            throw new SecurityException();
        }
    }
}
