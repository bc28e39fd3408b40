package com.elrorio.inet.ftp;

/**
 * An {@link FtpListener} that is also told about files that failed to transfer.
 */
public interface FtpErrorListener extends FtpListener {

    /**
     * A plain FtpListener has no error method; implement this interface to receive failed files.
     */
    void error(FtpErrorEvent event);
}
