/*
 * Turns the end of a listing transfer into one FTP reply through reportErrorCode; progress
 * callbacks produce nothing.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.Assert;

/**
 * Replies to the FTP client when a directory listing has been sent over the data connection
 * (226/250 sent, 426 aborted, 451 failed).
 */
public class FtpTransferListener2 extends AbstractEventHandler implements TransferListener {

    private final Session session;
    private final DataSink sink;

    public FtpTransferListener2(Session session, Account account, FileEntry directory, DataSink sink) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(sink);
        this.sink = sink;
    }

    public void dataTransferred(TransferStrategy strategy, long bytes, long totalBytes) {
    }

    public void transferCompleted(TransferStrategy strategy, long totalBytes, Throwable error) {
        // Abort is tested first, so a transfer that was aborted and also failed gets 426, not 451.
        // With no abort and no error, the reply is 226 when the sink closes the connection, else
        // 250.
        if (sink.isAborted()) {
            reportErrorCode(session, 426);
        } else if (error != null) {
            reportErrorCode(session, 451);
        } else {
            reportErrorCode(session, sink.closesConnection() ? 226 : 250);
        }
    }
}
