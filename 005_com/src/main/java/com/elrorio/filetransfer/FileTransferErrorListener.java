package com.elrorio.filetransfer;

/**
 * A {@link FileTransferListener} that is also told about files that failed to transfer.
 */
public interface FileTransferErrorListener extends FileTransferListener {

    /**
     * A plain FileTransferListener has no error method; implement this interface to receive failed
     * files.
     */
    void error(FileTransferErrorEvent event);
}
